/*
 * Shows the user's saved payout accounts from the server and, when the screen is opened with an
 * "accountid" extra, lets the user pick one to return to the caller. onCreate picks "cart" or
 * "list" mode from the intent and calls getAccounts, which posts status=get with the intent's type
 * and add_type and rebuilds the adapter from the "accounts" array. deleteAccount and cartAccount
 * take a row position into accountsList, and the adapter holds that same list object. Adding an
 * account goes through AddNewAccountActivity with request code 100, and a RESULT_OK reply reloads
 * the list in the same mode.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.MyAccountsAdapter;
import com.zenvavik.kubertime.model.MyAccountsModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountsListActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    LinearLayout llAddNewAccount;
    MyAccountsAdapter accountsAdapter;
    /**
     * Raw list of MyAccountsModel entries; the adapter is given this same object, so removals made
     * here are what the adapter sees.
     */
    ArrayList accountsList;
    RecyclerView rvAccounts;

    /**
     * Stays empty unless the intent carries "accountid"; it is passed to the adapter and forwarded
     * to AddNewAccountActivity.
     */
    String accountid = "";
    /**
     * Sent as add_type on every fetch; "-1" is used as it stands when the intent has no
     * "accountid".
     */
    String add_type="-1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Accounts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        sessionManager = new SessionManager(this);
        progressDialog = CustomProgressDialog.getProgressDialog(context);

        rlRoot = findViewById(R.id.rlRoot);
        llAddNewAccount = findViewById(R.id.llAddNewAccount);

        accountsList = new ArrayList();
        rvAccounts = findViewById(R.id.rvAccounts);

        // The presence of "accountid" alone chooses the mode: with it the list opens in "cart"
        // mode and the add-account row stays visible, without it "list" mode hides that row.
        if (getIntent().hasExtra("accountid"))
        {
            accountid = getIntent().getStringExtra("accountid");
            add_type = getIntent().getStringExtra("add_type");
            getAccounts("cart");
        }
        else
        {
            getAccounts("list");
            llAddNewAccount.setVisibility(View.GONE);
        }

        findViewById(R.id.txtAddNewAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddNewAccountActivity.class);
                // Only cart mode forwards accountid, while "type" is forwarded in both modes, even
                // when the intent has none.
                if (getIntent().hasExtra("accountid"))
                {
                    intent.putExtra("accountid", accountid);
                }
                intent.putExtra("type",getIntent().getStringExtra("type"));
                // Request code 100 is the one onActivityResult checks to reload the list.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * The from value is handed to the adapter as its mode; type is read from the intent on each
     * call rather than cached.
     */
    private void getAccounts(String from) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status","get");
        params.put("type",getIntent().getStringExtra("type"));
        params.put("add_type",add_type);
        new VolleyApi(context, "https://bidding.example/user5/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {

                    // Cleared before parsing so a refresh after adding an account does not
                    // duplicate rows. If parsing then fails, the old adapter, which holds the same
                    // list object, is told below.
                    accountsList.clear();
                    JSONObject jsonObjectAll = new JSONObject(response);

                    JSONArray jsonArrayAccount = jsonObjectAll.getJSONArray("accounts");

                    for (int i = 0 ; i < jsonArrayAccount.length() ; i++) {

                        JSONObject jsonObjectAccount = jsonArrayAccount.getJSONObject(i);
                        MyAccountsModel accountsModel = new MyAccountsModel(
                                jsonObjectAccount.getString("id"),
                                jsonObjectAccount.getString("acc_holder_name"),
                                jsonObjectAccount.getString("acc_number"),
                                jsonObjectAccount.getString("ifsc_code"),
                                jsonObjectAccount.getString("walletid")
                        );
                        accountsList.add(accountsModel);
                    }

                    // A fresh adapter is built on each successful fetch, so mode, accountid and
                    // type are fixed per load.
                    accountsAdapter = new MyAccountsAdapter(context, from, accountid,getIntent().getStringExtra("type"));
                    // Assigns the list reference, not a copy, which is what lets deleteAccount and
                    // cartAccount index by the adapter's positions.
                    accountsAdapter.accountsList = accountsList;
                    rvAccounts.setAdapter(accountsAdapter);
                    rvAccounts.setVisibility(View.VISIBLE);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // the list was cleared above, so the rows shown are refreshed to match it
                    if (accountsAdapter != null) {
                        accountsAdapter.notifyDataSetChanged();
                    }
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }

                // Reached after both a parsed response and a JSON failure, so the dialog closes
                // either way.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {

                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),error);
            }
        }).getResponse();
    }

    /**
     * The position must be a valid index into accountsList; the local list is changed only after
     * the server answers result "1".
     */
    public void deleteAccount(String accountid, final int position)
    {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status","delete");
        params.put("id",accountid);
        new VolleyApi(context, "https://bidding.example/user5/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Any result other than "1" leaves the list and rows untouched and shows a
                    // retry message.
                    if (jsonObject.getString("result").equals("1"))
                    {
                        new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),"Successfully Deleted Account");

                        // remove(int) drops by index, so with five rows removing position 2 shifts
                        // the old rows 3 and 4 down to 2 and 3, and notifyItemRemoved animates
                        // just that one row.
                        accountsList.remove(position);
                        accountsAdapter.accountsList = accountsList;
                        rvAccounts.getAdapter().notifyItemRemoved(position);
                    }
                    else
                    {
                        new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),"Some error found. Try again.");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {

                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),error);
            }
        }).getResponse();
    }

    /**
     * Returns the chosen account to the caller and closes: type "0" sends id, holder name, number
     * and IFSC code, and any other type sends the id and wallet id under the paytm keys.
     */
    public void cartAccount(int position) {
        MyAccountsModel accountModel = (MyAccountsModel) accountsList.get(position);
        if (getIntent().getStringExtra("type").equals("0"))
        {
            Intent intent = new Intent();
            intent.putExtra("acc_id",accountModel.getId());
            intent.putExtra("acc_holder_name",accountModel.getAcc_holder_name());
            intent.putExtra("acc_number",accountModel.getAcc_number());
            intent.putExtra("ifsc_code",accountModel.getIfsc_code());
            setResult(RESULT_OK,intent);
            finish();
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("paytm_id",accountModel.getId());
            intent.putExtra("paytm_wallet_id",accountModel.getWalletid());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the add-account request is handled; a cancelled result leaves the current list as
        // it is.
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {
                // Reloads in the same mode onCreate chose, based on the same "accountid" check.
                if (getIntent().hasExtra("accountid")) {
                    getAccounts("cart");
                } else {
                    getAccounts("list");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The toolbar's up arrow behaves like back; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
