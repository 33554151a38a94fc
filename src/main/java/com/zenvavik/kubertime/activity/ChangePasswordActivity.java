/*
 * Lets the user change their password. Tapping update hides the keyboard, checks that both fields
 * are filled, and posts the current and new password to the profile-edit request with status set
 * to password. The reply's result code picks one of three snackbar messages.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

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

public class ChangePasswordActivity extends BaseActivity {

    SessionManager sessionManager;

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;
    AppCompatEditText etCurrentPassword, etNewPassword;

    /**
     * Copied from the inputs on each tap and read by updatePassword when it builds the request, so
     * the click handler must set them before calling it.
     */
    String currentpassword, newpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The HideKeyboard object is created only for the effect its constructor has on
                // this activity.
                new HideKeyboard(ChangePasswordActivity.this);
                currentpassword = etCurrentPassword.getText().toString();
                newpassword = etNewPassword.getText().toString();
                // The current password is checked first, so when both fields are empty only its
                // error is shown and focused.
                if(!currentpassword.isEmpty())  {
                    if(!newpassword.isEmpty())  {
                        updatePassword();
                    } else {
                        etNewPassword.setError("Enter New Password");
                        etNewPassword.requestFocus();
                    }
                } else {
                    etCurrentPassword.setError("Enter Current Password");
                    etCurrentPassword.requestFocus();
                }
            }
        });
    }

    /**
     * Shows the progress dialog and sends the values captured by the click handler. The dialog is
     * dismissed on both success and error.
     */
    private void updatePassword() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "password");
        params.put("currentpassword", currentpassword);
        params.put("newpassword", newpassword);

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/appuser5/editProfile/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    // Result 1 means the password was changed, and 0 means the current password
                    // was wrong; any other code gets a generic retry message.
                    if(result.equals("1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Changed Password.");
                    } else if(result.equals("0")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Wrong Current Password.");
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks result is only logged and no message is
                    // shown, though the dialog still closes.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
