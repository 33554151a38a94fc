/*
 * Takes a points amount and a UTR number, checks them on the device, and posts them as an
 * add-points request with payment_type "utr" and statementid "1". The click handler saves both
 * values into fields, and addRequest reads them from there. On "result" "1" it stores the current
 * time through SessionManager and opens Home. Other codes show a message, and "-3" logs the user
 * out. The progress dialog opens before the request and closes in both callbacks.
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
import androidx.appcompat.widget.Toolbar;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.HideKeyboard;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add points paid outside the app: the points and the 12-digit UTR number of the payment go to the
 * server as an add-points request, answered with the same result codes as WalletNewActivity's.
 */
public class WalletUtrNumberActivity extends BaseActivity {

    RelativeLayout rlRoot;
    AppCompatEditText etAmount, etUtrNumber;
    AppCompatButton btnAddMoney;

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    /**
     * amount keeps the raw text and is parsed both during validation and when the request is
     * built.
     */
    String amount, utr_number;
    /**
     * The 24-hour format of the request time that is saved after a successful request.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_utr_number);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Points by UTR");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();
        sessionManager = new SessionManager(context);

        rlRoot = findViewById(R.id.rlRoot);
        etAmount = findViewById(R.id.etAmount);
        etUtrNumber = findViewById(R.id.etUtrNumber);
        btnAddMoney = findViewById(R.id.btnAddMoney);

        btnAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(WalletUtrNumberActivity.this);
                amount = etAmount.getText().toString();
                utr_number = etUtrNumber.getText().toString().trim();
                // The empty test comes first, so parseInt never sees "". Values such as "0" fail
                // the second test.
                if (amount.equals("") || Integer.parseInt(amount) <= 0) {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                } else if (utr_number.length() != 12) {
                    etUtrNumber.setError("Enter 12 digit UTR number");
                    etUtrNumber.requestFocus();
                } else {
                    addRequest();
                }
            }
        });
    }

    private void addRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Parsing again sends the plain number, so "0050" goes out as "50".
        params.put("amount", String.valueOf(Integer.parseInt(amount)));
        params.put("payment_type", "utr");
        params.put("statementid", "1");
        params.put("utr_number", utr_number);
        new VolleyApi(context, "https://points-app.example/appuser5/saveAddMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        // This screen is not finished before Home opens, so Back from Home returns
                        // to it.
                        displayMessage.displayToastLong(context, "Successfully send request");

                        // The current time is saved only after an accepted request.
                        sessionManager.updateRequestWalletTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result.equals("-3")) {
                        // "-3" hands off to SessionManager's logout. No message is shown here.
                        sessionManager.logoutUser();
                    } else if (result.equals("-4")) {
                        // Uses the reply's "wallet_time". For example, "15" reads "You will
                        // request after complete 15 minutes". If the key is missing, a
                        // JSONException is thrown and nothing is shown.
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + jsonObject.getString("wallet_time") + " minutes");
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged. The dialog still closes below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The dialog closes first, then the error text is shown as it arrives.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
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
