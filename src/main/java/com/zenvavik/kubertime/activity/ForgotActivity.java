/*
 * Runs a three-step password recovery screen. The user enters a mobile number, the server checks
 * it and sends an OTP, the OTP is sent back for checking, and then a login button is offered. Each
 * step is its own panel. A server result of "1" hides the current panel and shows the next, so
 * llSendOtp, llVerifyOtp and llLogin appear in that order. The number saved in `mobile` by the
 * first step is reused by the second request, so verifyOtpSendPwd depends on checkMobileSendOtp
 * having succeeded first. Both requests post to the same endpoint and are told apart by the
 * "status" parameter.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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

public class ForgotActivity extends BaseActivity {

    RelativeLayout rlRoot;
    LinearLayout llSendOtp, llVerifyOtp, llLogin;
    AppCompatEditText etMobileNo, etOtp;
    AppCompatButton btnSendOtp, btnVerifyOtp, btnLoginNow;

    SessionManager sessionManager;
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;


    /**
     * Holds the last inputs that passed the length checks; `mobile` is set by the send-OTP click
     * and sent again with the OTP.
     */
    String mobile, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        llSendOtp = findViewById(R.id.llSendOtp);
        llVerifyOtp = findViewById(R.id.llVerifyOtp);
        llLogin = findViewById(R.id.llLogin);

        etMobileNo = findViewById(R.id.etMobileNo);
        etOtp = findViewById(R.id.etOtp);

        btnSendOtp = findViewById(R.id.btnSendOtp);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnLoginNow = findViewById(R.id.btnLoginNow);

        btnSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(ForgotActivity.this);
                mobile = etMobileNo.getText().toString();
                // Only the length is checked, so any ten characters pass, letters included (for
                // example "12345abcde"), while a number typed with a space as eleven characters is
                // rejected.
                if (mobile.length() == 10) {
                    checkMobileSendOtp();
                } else {
                    etMobileNo.setError("Enter 10 digit Mobile No.");
                    etMobileNo.requestFocus();
                }
            }
        });

        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(ForgotActivity.this);
                otp = etOtp.getText().toString();
                // As with the mobile number, only the length is validated: any four characters are
                // sent as the OTP.
                if (otp.length() == 4) {
                    verifyOtpSendPwd();
                } else {
                    etOtp.setError("Enter 4 digit OTP");
                    etOtp.requestFocus();
                }
            }
        });

        btnLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built first and finish() is called before startActivity, which
                // drops this screen from the back stack, so Back on the login screen does not
                // return here.
                Intent i = new Intent(context, LoginActivity.class);
                finish();
                startActivity(i);
            }
        });

    }

    /**
     * Shows the progress dialog and posts status "verify_mobile" with the saved number. A result
     * of "-1" reports an unregistered number, "1" moves to the OTP panel, and any other value
     * shows a generic message.
     */
    private void checkMobileSendOtp() {
        progressDialog.show();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("status", "verify_mobile");
        parms.put("mobile_no", mobile);

        VolleyApi volleyApi = new VolleyApi(context, "https://play-service.example/appuser5/forgotPassword/", parms, new VolleyResultListner() {
            @Override
            public void Success(String output) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    if (jsonObject.getString("result").equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Mobile no. is not register.");
                    } else if (jsonObject.getString("result").equals("1")) {
                        llSendOtp.setVisibility(View.GONE);
                        llVerifyOtp.setVisibility(View.VISIBLE);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try/catch, so the dialog also closes when the response is
                // not valid JSON; in that case only a stack trace is printed and no message is
                // shown.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String output) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, output);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Sends the same number together with the entered OTP under status "verify_otp". On "1" it
     * swaps the OTP panel for the login panel; "-1" reports a wrong OTP and any other value a
     * generic error.
     */
    private void verifyOtpSendPwd() {
        progressDialog.show();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("status", "verify_otp");
        parms.put("mobile_no", mobile);
        parms.put("otp", otp);

        VolleyApi volleyApi = new VolleyApi(context, "https://play-service.example/appuser5/forgotPassword/", parms, new VolleyResultListner() {
            @Override
            public void Success(String output) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    if (jsonObject.getString("result").equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Wrong OTP is entered.");
                    } else if (jsonObject.getString("result").equals("1")) {
                        llVerifyOtp.setVisibility(View.GONE);
                        llLogin.setVisibility(View.VISIBLE);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String output) {
                // Network or server errors close the dialog and show the error text from VolleyApi
                // unchanged.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, output);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is handled the same way as the system Back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
