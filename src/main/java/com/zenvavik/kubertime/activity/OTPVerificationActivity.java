/*
 * Verifies a one-time password for a mobile number and, on success, stores the returned user in
 * the session and opens HomeActivity. onCreate wires the verify button and starts a countdown
 * whose finish also calls verifyOTP, so a request is sent by the button or by the timer, whichever
 * comes first. verifyOTP cancels the countdown before anything else, so a button press stops the
 * automatic submission. The server's "result" field picks the outcome: "-1" shows an error and "1"
 * logs the user in.
 */
package com.zenvavik.kubertime.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.HideKeyboard;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationActivity extends BaseActivity {

    /**
     * Holds the text last read from etOTP; both submit paths refresh it before sending.
     */
    String otp = "";
    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;
    AppCompatEditText etOTP;
    AppCompatButton btnRemainTime;
    AppCompatButton btnVerifyOTP;

    /**
     * Shared by onCreate, verifyOTP and onDestroy. Both branches in onCreate assign it before a
     * click or onDestroy can happen, so the cancel calls never see null.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Verify OTP");

        context = OTPVerificationActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        findview();

        btnVerifyOTP.setOnClickListener(v -> {
            new HideKeyboard(OTPVerificationActivity.this);
            otp = etOTP.getText().toString();
            // Only the button path requires exactly four characters. For example, "123" sets the
            // field error, moves focus to the field and sends no request.
            if (otp.length() == 4) {
                verifyOTP();
            } else {
                etOTP.setError("Enter 4 digit OTP");
                etOTP.requestFocus();
            }
        });

        // The OTP is submitted automatically once the wait time runs out
        if (getIntent().hasExtra("current_time")) {
            // The "current_time" extra only has to be present to select the 30-second wait; its
            // value is never read. Without the extra, the wait is 60 seconds.
            countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Minutes and seconds come from integer division. For 45000 ms left, 45000 /
                    // 60000 gives 0 minutes and (45000 % 60000) / 1000 gives 45 seconds, shown as
                    // "0:45".
                    btnRemainTime.setText("Wait for OTP  - " + (millisUntilFinished / (1000 * 60) + ":" + ((millisUntilFinished % (1000 * 60)) / 1000)));
                }

                @Override
                public void onFinish() {
                   // This path skips the four-digit check that the button applies.
                   verifyOTP();
                }
            }.start();
        } else {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // The formatting matches the 30-second branch; only the starting duration
                    // differs.
                    btnRemainTime.setText("Wait for OTP  - " + (millisUntilFinished / (1000 * 60) + ":" + ((millisUntilFinished % (1000 * 60)) / 1000)));
                }

                @Override
                public void onFinish() {
                    verifyOTP();
                }
            }.start();
        }
    }

    private void findview() {
        rlRoot = findViewById(R.id.rlRoot);
        etOTP = findViewById(R.id.etOTP);
        btnVerifyOTP = findViewById(R.id.btnVerifyOTP);
        btnRemainTime = findViewById(R.id.btnRemainTime);
    }

    private void verifyOTP() {
        // Cancelling first stops a pending countdown from calling this method a second time after
        // a button submit. Cancelling a countdown that has already finished has no effect.
        countDownTimer.cancel();
        // the timer's submit sends what is typed by then, as the button does
        otp = etOTP.getText().toString();
        // The countdown button is hidden once any submit starts, and nothing in this class shows
        // it again.
        btnRemainTime.setVisibility(View.GONE);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "verifyOTP");
        params.put("otp", otp);
        // The mobile number comes from the launching intent and is sent with status "verifyOTP" to
        // the registration endpoint.
        params.put("mobile_no", getIntent().getStringExtra("mobile_no"));
        new VolleyApi(context, "https://app-server.example/appuser5/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A result other than "-1" or "1" matches neither branch and only leads to the
                    // dialog dismissal below.
                    if (jsonObject.getString("result").equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are entered wrong otp. Please Contact to Admin.");
                    } else if (jsonObject.getString("result").equals("1")) {
                        JSONObject jsondata = jsonObject.getJSONObject("data");
                        String id = jsondata.getString("id");
                        String name = jsondata.getString("name");
                        String mobile = jsondata.getString("mobile_no");
                        String type = jsondata.getString("new_user");
                        String verify = jsondata.getString("verify_by");
                        String ownreferal = jsondata.getString("ownreferal");
                        String deviceid = jsondata.getString("deviceid");

                        // The seven data fields are stored in the session in this order, and the
                        // three amounts start at "0".
                        sessionManager.setUserDetails(id, name, mobile, type, verify, ownreferal, deviceid);
                        sessionManager.updateUserAmount("0", "0", "0");

                        Intent intent = new Intent(context, HomeActivity.class);
                        // Calling finish before startActivity takes this screen off the back
                        // stack, so back from HomeActivity does not return here. onDestroy then
                        // cancels the timer again, which is harmless.
                        finish();
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                // The dismissal sits after the try/catch, so every Success outcome hides the
                // dialog, including a parse error and an unmatched result.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a countdown left running would submit for a closed screen
        countDownTimer.cancel();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This calls the overridden onBackPressed, which does nothing, so the up item has no
        // effect beyond super's handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
