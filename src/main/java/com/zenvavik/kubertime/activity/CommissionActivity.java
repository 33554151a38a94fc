/*
 * Shows the user's commission balance and a list of commission entries. On start, one request
 * refreshes the wallet, commission and win amounts, stores them in the session and shows the
 * commission, then loads the list. Tapping the commission text repeats only the balance refresh. A
 * refresh whose result is not 1 logs the user out.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.CommissionAdapter;
import com.zenvavik.kubertime.model.CommissionModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionActivity extends BaseActivity {

    SessionManager sessionManager;

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;

    AppCompatTextView txtCommission;

    RecyclerView rvCommission;
    /**
     * Filled by getCommissionList and never cleared, so each entry appears once because the list
     * is loaded only once.
     */
    ArrayList commissionList;
    RecyclerView.LayoutManager layoutManagerCommission;

    /**
     * Defaults used until the reply in updateBalance replaces them; all three are saved into the
     * session together.
     */
    String wallet_balance = "0";
    String commission = "0";
    String win_amount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Commission");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        txtCommission = findViewById(R.id.txtCommission);

        commissionList = new ArrayList();
        rvCommission = findViewById(R.id.rvCommission);
        rvCommission.setNestedScrollingEnabled(false);
        layoutManagerCommission = new LinearLayoutManager(context);
        rvCommission.setLayoutManager(layoutManagerCommission);

        // Passing true makes the balance reply go on to load the commission list. That happens
        // only here, so the list is requested once per activity.
        updateBalance(true);

        txtCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false refreshes only the shown balance, so a tap never adds entries to
                // commissionList a second time.
                updateBalance(false);
            }
        });
    }

    /**
     * is_data decides whether a successful refresh also loads the list. The progress dialog is
     * dismissed on both success and error.
     */
    private void updateBalance(boolean is_data) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/appuser5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");

                    if(result.equals("1")) {
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        // All three amounts go to the session together, so other screens that read
                        // them see the values from this same reply.
                        sessionManager.updateUserAmount(wallet_balance, commission, win_amount);

                        txtCommission.setText(commission + " Points");

                        // getCommissionList is started from inside this callback, so the list
                        // request is sent only after the balance reply has been handled.
                        if(is_data) {
                            getCommissionList();
                        }
                    } else {
                        // Any result other than 1 ends the session through logoutUser instead of
                        // showing an error.
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    // A malformed balance reply is only logged; no message is shown, and the list
                    // is not loaded.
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

    /**
     * Reads the commissions array and turns each entry into a CommissionModel holding its id, its
     * commission amount and the split date and time.
     */
    private void getCommissionList() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/appuser5/myCommissions/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayStatement = jsonObject.getJSONArray("commissions");

                    for (int i=0; i<jsonArrayStatement.length(); i++) {
                        JSONObject jsonObjectStatement = jsonArrayStatement.getJSONObject(i);
                        // The date is split into a dd-MM-yyyy date and an hh:mm a time, e.g.
                        // "2020-05-04 15:15:00" becomes "04-05-2020" and "03:15 PM".
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        // A missing key or a bad date throws, which leaves the adapter unset and
                        // shows the error snackbar instead.
                        CommissionModel commissionModel = new CommissionModel(jsonObjectStatement.getString("id"), jsonObjectStatement.getString("commission"), date, time);
                        commissionList.add(commissionModel);
                    }

                    // An empty list leaves the RecyclerView with no adapter.
                    if(commissionList.size()>0) {
                        CommissionAdapter ca = new CommissionAdapter(context);
                        ca.commissionList = commissionList;
                        rvCommission.setAdapter(ca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button, and the event still reaches the
        // base handler.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
