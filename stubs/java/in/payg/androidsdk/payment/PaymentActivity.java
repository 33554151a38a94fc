/*
 * Stand-in for the PayG SDK's payment screen (in.payg.androidsdk), which no registry here serves.
 * It reads the order it is given and, having no payment service behind it, answers every order as
 * unpaid ("result" = "fail"), unless a test sets another answer with answerWith.
 */
package in.payg.androidsdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    private static String answer = "fail";

    /** For tests only: "success" makes the next orders paid. */
    public static void answerWith(String result) {
        answer = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        Intent result = new Intent();
        result.putExtra("result", answer);
        if (answer.equals("success") && order.getDoubleExtra("orderAmount", 0) > 0) {
            result.putExtra("orderKeyId", order.getStringExtra("merchantId") + "-" + System.currentTimeMillis());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
