/*
 * Checks a typed mobile number and password on the device, then posts them with status "login" to
 * the registerUser endpoint. The click handler copies both fields into mobile and password, and
 * loginUser reads them from there, so the checks always run before any request. The reply's
 * "result" code picks the outcome. It either shows a snackbar, or it stores the returned user
 * fields in SessionManager and replaces this screen with Home. The progress dialog opens before
 * the request and closes in both callbacks. The toolbar's up arrow acts like the Back key.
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
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with mobile and password. On success the session is stored as the OTP screen stores it,
 * and Home opens. Forgot password leads to ForgotActivity.
 */
public class LoginActivity extends BaseActivity {

    RelativeLayout rlRoot;
    AppCompatEditText etMobileNo, etPassword;
    AppCompatButton btnLogin;
    AppCompatTextView txtForgotPassword;

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    /**
     * Receives the seven user fields from a successful login. Nothing else here reads it.
     */
    SessionManager sessionManager;

    /**
     * Hold the last values typed when Login was pressed. They are filled even when a check then
     * fails.
     */
    String mobile, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();
        sessionManager = new SessionManager(context);

        rlRoot = findViewById(R.id.rlRoot);
        etMobileNo = findViewById(R.id.etMobileNo);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(LoginActivity.this);
                mobile = etMobileNo.getText().toString();
                password = etPassword.getText().toString();
                // Only the length is tested, so any 10 characters pass, digits or not. For
                // example, "98765" has 5 characters and gets the error.
                if (mobile.length() != 10) {
                    etMobileNo.setError("Enter 10 digit Mobile No.");
                    etMobileNo.requestFocus();
                } else if (password.equals("")) {
                    etPassword.setError("Enter Password");
                    etPassword.requestFocus();
                } else {
                    loginUser();
                }
            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is finished first, so Back from the forgot-password screen does not
                // return here.
                finish();
                startActivity(new Intent(context, ForgotActivity.class));
            }
        });
    }

    /**
     * A "result" of "-1" means a wrong mobile or password; "1" carries the user's data.
     */
    private void loginUser() {
        progressDialog.show();
        // "status" tells the shared registerUser endpoint which action to take. Register sends
        // "register" to the same endpoint.
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "login");
        params.put("mobile_no", mobile);
        params.put("password", password);

        new VolleyApi(context, "https://app-server.example/appuser5/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "result" key throws JSONException. The catch below takes it, and
                    // the user sees no message.
                    if (jsonObject.getString("result").equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Wrong mobile no. or password.");
                    } else if (jsonObject.getString("result").equals("1")) {
                        JSONObject jsondata = jsonObject.getJSONObject("data");
                        // All seven keys must be present in "data". A missing one throws before
                        // anything is stored, so no session is saved and Home does not open.
                        sessionManager.setUserDetails(jsondata.getString("id"), jsondata.getString("name"),
                                jsondata.getString("mobile_no"), jsondata.getString("new_user"),
                                jsondata.getString("verify_by"), jsondata.getString("ownreferal"),
                                jsondata.getString("deviceid"));

                        Intent intent = new Intent(context, HomeActivity.class);
                        // Login is removed from the back stack, so Back from Home does not come
                        // back to it.
                        finish();
                        startActivity(intent);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. The dialog is still dismissed below.
                    e.printStackTrace();
                }
                // Runs after every branch and after a caught exception, so the dialog never stays
                // open after a reply.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The error text from VolleyApi is shown exactly as it arrives.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as Back. The superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
