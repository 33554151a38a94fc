/*
 * Loads the payment page from the "qr_link" extra in a WebView and keeps the "upigatewayid" extra.
 * Each time the activity restarts, it posts that id with statementid "2" to the verification
 * endpoint. A "result" of "1" shows a toast and replaces this screen with Home. "-4" shows a
 * snackbar, and any other code or a malformed reply shows a retry toast.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the UPI gateway's payment page ("qr_link"). When the user comes back from the UPI app,
 * the server is asked to verify the payment of order "upigatewayid", as the Paycoon and Paydeer
 * routes do.
 */
public class UpigatewayActivity extends BaseActivity {

    RelativeLayout rlRoot;
    WebView wvGateway;

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;

    /**
     * Read once in onCreate and sent with every verification request.
     */
    String upigatewayid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upigateway);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("UPI Gateway");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        wvGateway = findViewById(R.id.wvGateway);
        wvGateway.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps the page's links loading inside this WebView instead of
        // handing them to a browser.
        wvGateway.setWebViewClient(new WebViewClient());

        upigatewayid = getIntent().getStringExtra("upigatewayid");
        wvGateway.loadUrl(getIntent().getStringExtra("qr_link"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        verifyUpigatewayRequest();
    }

    private void verifyUpigatewayRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("upigatewayid", upigatewayid);
        // The same fixed value is sent on every verification.
        params.put("statementid", "2");
        new VolleyApi(context, "https://points-app.example/appuser5/verifyPaymentFromUpigateway/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    // Only "1" leaves this screen. Any other code keeps the page open so the next
                    // return can verify again.
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        // The gateway screen is finished, so Back from Home does not reload the
                        // payment page.
                        finish();
                        startActivity(intent);
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Payment order is unverified!");
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the same retry toast as an unknown code.
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The error is shown, then the dialog closes.
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
