/*
 * Shows the user's win balance and their list of wins. On create, updateBalance fetches wallet,
 * commission and win amounts, saves them to the session and shows the win amount, then calls
 * getWinsList. That call parses each win's timestamps and comma-separated per-game lists into
 * WinsModel objects holding WinAmountModel rows and hands them to a WinsAdapter. Tapping the
 * amount refreshes only the balance.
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
import com.zenvavik.kubertime.adapter.WinsAdapter;
import com.zenvavik.kubertime.model.WinAmountModel;
import com.zenvavik.kubertime.model.WinsModel;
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

public class MyWinsActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    RelativeLayout rlRoot;

    /**
     * winList keeps WinsModel entries and is only appended to; winAmountList is replaced with a
     * fresh list for each win, so each WinsModel keeps its own rows.
     */
    ArrayList winList;
    ArrayList winAmountList;

    AppCompatTextView txtWinAmount;

    RecyclerView rvMyWins;
    RecyclerView.LayoutManager layoutManagerMyWins;

    /**
     * Default to "0" until the first successful balance reply.
     */
    String wallet_balance = "0", commission = "0", win_amount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wins);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Wins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = MyWinsActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        txtWinAmount = findViewById(R.id.txtWinAmount);

        winList = new ArrayList();

        rvMyWins = findViewById(R.id.rvMyWins);
        rvMyWins.setNestedScrollingEnabled(false);
        layoutManagerMyWins = new LinearLayoutManager(context);
        rvMyWins.setLayoutManager(layoutManagerMyWins);

        // true makes the balance reply also trigger loading the wins list.
        updateBalance(true);

        txtWinAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false refreshes the amount without reloading the list, so winList is not
                // appended to again.
                updateBalance(false);
            }
        });
    }

    private void updateBalance(boolean is_data) {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/kuberuser5/updateAmounts/", params,
                new VolleyResultListner() {
                    @Override
                    public void Success(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("result").equals("1")) {

                                wallet_balance = jsonObject.getString("wallet");
                                commission = jsonObject.getString("commission");
                                win_amount = jsonObject.getString("win_amount");

                                // The three amounts are stored in the session; any result other
                                // than "1" logs the user out instead.
                                sessionManager.updateUserAmount(wallet_balance, commission, win_amount);

                                txtWinAmount.setText(win_amount+" Points");

                                if (is_data) {
                                    getWinsList();
                                }
                            } else {
                                sessionManager.logoutUser();
                            }
                        } catch (JSONException e) {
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

    private void getWinsList() {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/kuberuser5/myWins/", params,
                new VolleyResultListner() {

                    @Override
                    public void Success(String response) {
                        try {
                            JSONObject jsonObjectMain = new JSONObject(response);

                            // A reply without a "wins" array throws, which the catch below turns
                            // into a snackbar.
                            JSONArray jsonArrayBiddings = jsonObjectMain.getJSONArray("wins");

                            for (int i=0; i<jsonArrayBiddings.length(); i++) {

                                JSONObject jsonObjectBiddings = jsonArrayBiddings.getJSONObject(i);

                                SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                // Turns the win's timestamp into a separate day-month-year date
                                // and a 12-hour time, e.g. a time part of 14:05:00 becomes "02:05
                                // PM".
                                SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                Date inputDate = sdfinput.parse(jsonObjectBiddings.getString("date"));
                                String date = sdfoutputdate.format(inputDate);
                                String time = sdfoutputtime.format(inputDate);

                                SimpleDateFormat sdfinputSE = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                SimpleDateFormat sdfoutputSE = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                // Start and end are bare times of day and get the same 12-hour
                                // form.
                                String start_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("start_time")));
                                String end_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("end_time")));

                                // The four fields are parallel comma lists; entry j of each
                                // describes one game row, so number, amount and win_amount need at
                                // least as many entries as game_category.
                                String game_category[] = jsonObjectBiddings.getString("game_category").split(",");
                                String number[] = jsonObjectBiddings.getString("number").split(",");
                                String amount[] = jsonObjectBiddings.getString("amount").split(",");
                                String win_amount[] = jsonObjectBiddings.getString("win_amount").split(",");
                                double total_win = 0.0;

                                winAmountList = new ArrayList();

                                for (int j=0; j<game_category.length; j++) {
                                    WinAmountModel winAmountModel = new WinAmountModel(game_category[j], number[j], amount[j], win_amount[j]);
                                    winAmountList.add(winAmountModel);
                                    // The row amounts are summed, e.g. win_amount "10,20" gives
                                    // 30.0.
                                    total_win = total_win + Double.parseDouble(win_amount[j]);
                                }

                                // String.valueOf on a double keeps the decimal, so a total of 30
                                // is passed as "30.0".
                                WinsModel winsModel = new WinsModel(jsonObjectBiddings.getString("id"),
                                        String.valueOf(total_win), date, time, jsonObjectBiddings.getString("game_name"),
                                        start_time, end_time, winAmountList);

                                winList.add(winsModel);
                            }

                            // The adapter is attached only when at least one win exists; with none
                            // the list stays empty.
                            if (winList.size()>0) {
                                WinsAdapter wa = new WinsAdapter(context);
                                wa.winList = winList;
                                rvMyWins.setAdapter(wa);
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

                        DisplayMessage displayMessage = new DisplayMessage();
                        // Builds a new DisplayMessage and looks rlRoot up again, reaching the same
                        // view as the fields.
                        displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), error);
                    }
                });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back before passing on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
