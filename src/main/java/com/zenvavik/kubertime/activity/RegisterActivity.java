/*
 * Checks the name, mobile and password fields on the device, then posts them together with the
 * referral code and status "register" to the same endpoint that login uses. The click handler
 * saves the trimmed name and referral code, and the untrimmed mobile and password, into fields
 * that registerUser then reads. A "result" of "1" replaces this screen with OTP verification and
 * passes the mobile as "mobile_no". Other codes show a snackbar. The progress dialog opens before
 * the request and closes in both callbacks.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.HideKeyboard;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New account: name, 10-digit mobile, password and an optional referral code. The server sends
 * an OTP to the mobile, which OTPVerificationActivity checks and then logs the user in.
 */
public class RegisterActivity extends BaseActivity {

    RelativeLayout rlRoot;
    AppCompatEditText etFullName, etMobileNo, etPassword, etReferalCode;
    AppCompatButton btnRegister;
    AppCompatTextView txtLogin;

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;

    /**
     * Set on every Register press before the checks run, and read by registerUser.
     */
    String name, mobile, password, referal_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        etFullName = findViewById(R.id.etFullName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etPassword = findViewById(R.id.etPassword);
        etReferalCode = findViewById(R.id.etReferalCode);
        btnRegister = findViewById(R.id.btnRegister);
        txtLogin = findViewById(R.id.txtLogin);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(RegisterActivity.this);
                // Trimming turns a name of only spaces into "", which fails the first check below.
                name = etFullName.getText().toString().trim();
                mobile = etMobileNo.getText().toString();
                password = etPassword.getText().toString();
                // The referral code is optional and never checked. An empty field is sent as "".
                referal_code = etReferalCode.getText().toString().trim();
                // The fields are checked in order. Only the first failing field gets the error and
                // focus, and the later ones are not looked at.
                if (name.equals("")) {
                    etFullName.setError("Enter Full Name");
                    etFullName.requestFocus();
                } else if (mobile.length() != 10) {
                    etMobileNo.setError("Enter 10 digit Mobile No.");
                    etMobileNo.requestFocus();
                } else if (password.equals("")) {
                    etPassword.setError("Enter Password");
                    etPassword.requestFocus();
                } else {
                    registerUser();
                }
            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first means Back from the login screen does not reopen this form.
                finish();
                startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * A "result" of "-1" means the mobile is already registered; "1" means the OTP was sent.
     */
    private void registerUser() {
        // Shown before the request. Success and Error both dismiss it.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "register");
        params.put("name", name);
        params.put("mobile_no", mobile);
        params.put("password", password);
        // Always included, even when empty.
        params.put("referal_code", referal_code);

        new VolleyApi(context, "https://app-server.example/appuser5/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "-1" means the number already has an account, so the user is sent toward
                    // login by the message.
                    if (jsonObject.getString("result").equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Mobile no. is already registered. Please login.");
                    } else if (jsonObject.getString("result").equals("1")) {
                        Intent intent = new Intent(context, OTPVerificationActivity.class);
                        // The OTP screen needs the mobile under the key "mobile_no".
                        intent.putExtra("mobile_no", mobile);
                        // The form leaves the back stack, so Back from the OTP screen does not
                        // return to it.
                        finish();
                        startActivity(intent);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. No snackbar is shown, but the dialog
                    // closes below.
                    e.printStackTrace();
                }
                // Reached after every branch, including a caught JSONException.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
