/*
 * Collects a payout destination and registers it with the server. If the launching intent's "type"
 * extra is "0" it takes a bank account number plus IFSC code; otherwise it takes a 10-character
 * wallet id. The button handler checks the visible form, copies the inputs into fields, then calls
 * verifyAccount for bank details or addAccount for a wallet. Each of these posts a form map
 * through VolleyApi. A progress dialog is shown before the call and dismissed on every reply path.
 * On server result "1" the activity finishes with RESULT_OK and passes back any "accountid" extra
 * it was launched with.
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

public class AddNewAccountActivity extends BaseActivity {
    /**
     * Form values are copied from the inputs when the button is pressed, so the request methods
     * and their callbacks read them from fields.
     */
    String account_number = "";
    /**
     * Stays empty unless the launching intent carries "accountid". It is never sent to the server,
     * only passed back in the result intent.
     */
    String accountid = "";
    Context context;
    DisplayMessage displayMessage;
    AppCompatEditText etAccountNumber;
    AppCompatEditText etIFSCCode;
    AppCompatEditText etPaytmWalletId;
    LinearLayout llBankAccount;
    ProgressDialog progressDialog;
    RelativeLayout rlRoot;
    SessionManager sessionManager;
    String ifsc_code = "";
    String paytm_wallet_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.context = this;
        this.progressDialog = CustomProgressDialog.getProgressDialog(this);
        this.sessionManager = new SessionManager(this.context);
        this.displayMessage = new DisplayMessage();
        this.rlRoot = findViewById(R.id.rlRoot);
        if (getIntent().hasExtra("accountid")) {
            this.accountid = getIntent().getStringExtra("accountid");
        }
        this.etPaytmWalletId = findViewById(R.id.etPaytmWalletId);
        this.llBankAccount = findViewById(R.id.llBankAccount);
        this.etAccountNumber = findViewById(R.id.etAccountNumber);
        this.etIFSCCode = findViewById(R.id.etIFSCCode);
        // The "type" extra is required here, on each click and in every request. "0" shows the
        // bank account layout and any other value shows the wallet field.
        if (getIntent().getStringExtra("type").equals("0")) {
            this.llBankAccount.setVisibility(View.VISIBLE);
        } else {
            this.etPaytmWalletId.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btnAddAccount).setOnClickListener(v -> {
            // The instance is discarded; it is created only for what its constructor does.
            new HideKeyboard(AddNewAccountActivity.this);
            if (AddNewAccountActivity.this.getIntent().getStringExtra("type").equals("0")) {
                AddNewAccountActivity.this.account_number = AddNewAccountActivity.this.etAccountNumber.getText().toString();
                AddNewAccountActivity.this.ifsc_code = AddNewAccountActivity.this.etIFSCCode.getText().toString();
                // Checks run in order and stop at the first failure. An empty account number is
                // reported before the IFSC code is looked at, so only one field error shows per
                // click.
                if (!AddNewAccountActivity.this.account_number.isEmpty()) {
                    // Only the length is checked. "ABCD0123456" (11 characters) passes, while a
                    // 10-character entry gets the field error; the content is left to the server.
                    if (AddNewAccountActivity.this.ifsc_code.length() == 11) {
                        AddNewAccountActivity.this.verifyAccount();
                        return;
                    }
                    AddNewAccountActivity.this.etIFSCCode.setError("Enter Correct IFSC Code");
                    AddNewAccountActivity.this.etIFSCCode.requestFocus();
                    return;
                }
                AddNewAccountActivity.this.etAccountNumber.setError("Enter Account Number");
                AddNewAccountActivity.this.etAccountNumber.requestFocus();
                return;
            }
            AddNewAccountActivity.this.paytm_wallet_id = AddNewAccountActivity.this.etPaytmWalletId.getText().toString();
            // Again only the length is checked, so any 10 characters pass, digits or not. Wallet
            // ids skip verification and go straight to addAccount.
            if (AddNewAccountActivity.this.paytm_wallet_id.length() == 10) {
                AddNewAccountActivity.this.addAccount();
                return;
            }
            AddNewAccountActivity.this.etPaytmWalletId.setError("Enter 10 digit wallet id");
            AddNewAccountActivity.this.etPaytmWalletId.requestFocus();
        });
    }

    /**
     * Sends status "add", the type and the bank details to the verify endpoint, then maps the
     * string "result" field to an outcome. "1" finishes with RESULT_OK, "0" means a wrong number
     * or code, and "-2" a duplicate. "-3" means too small a win balance, and the message includes
     * the reply's "verify_charge". Any other value gets a generic error. The dialog is dismissed
     * in every branch.
     */
    private void verifyAccount() {
        this.progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "add");
        params.put("type", getIntent().getStringExtra("type"));
        params.put("acc_number", this.account_number);
        params.put("ifsc_code", this.ifsc_code);
        new VolleyApi(this.context, "https://app.example/appuser5/verifyBankDetail/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        // The result intent carries nothing but the accountid passed back, if one
                        // was given.
                        Intent intent = new Intent();
                        if (AddNewAccountActivity.this.getIntent().hasExtra("accountid")) {
                            intent.putExtra("accountid", AddNewAccountActivity.this.accountid);
                        }
                        AddNewAccountActivity.this.setResult(RESULT_OK, intent);
                        AddNewAccountActivity.this.finish();
                    } else if (jsonObject.getString("result").equals("0")) {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Wrong account number or ifsc code.");
                    } else if (jsonObject.getString("result").equals("-2")) {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "This account number is already added");
                    } else if (jsonObject.getString("result").equals("-3")) {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Win amount should be Rs. " + jsonObject.getString("verify_charge") + " available for add bank account");
                    } else {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Some error found. Try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Something went wrong.");
                    AddNewAccountActivity.this.progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // Shows whatever text VolleyApi passes for the failed request, unchanged.
                AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, error);
                AddNewAccountActivity.this.progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Wallet path: posts status "add", the type and walletid to the accounts action endpoint. Only
     * result "1" counts as success. Every other value gets the same generic message, with no
     * per-code handling as in verifyAccount.
     */
    private void addAccount() {
        this.progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "add");
        params.put("type", getIntent().getStringExtra("type"));
        params.put("walletid", this.paytm_wallet_id);
        new VolleyApi(this.context, "https://app.example/appuser5/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    if (new JSONObject(response).getString("result").equals("1")) {
                        AddNewAccountActivity.this.progressDialog.dismiss();
                        Intent intent = new Intent();
                        if (AddNewAccountActivity.this.getIntent().hasExtra("accountid")) {
                            intent.putExtra("accountid", AddNewAccountActivity.this.accountid);
                        }
                        AddNewAccountActivity.this.setResult(RESULT_OK, intent);
                        AddNewAccountActivity.this.finish();
                        // Returning here keeps the failure handling below from running after
                        // finish.
                        return;
                    }
                    AddNewAccountActivity.this.progressDialog.dismiss();
                    AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Some error found. Try again.");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, "Something went wrong.");
                    AddNewAccountActivity.this.progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                AddNewAccountActivity.this.displayMessage.displaySnackBarLong(AddNewAccountActivity.this.rlRoot, error);
                AddNewAccountActivity.this.progressDialog.dismiss();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
