/*
 * Shows the rate table for each game as a vertical list, fetched from the server once at creation.
 * onCreate sets up the toolbar, the views and a LinearLayoutManager, then getRates posts an empty
 * parameter map through VolleyApi. Its Success callback parses the "rates" array into RatesModel
 * items and attaches a new RatesAdapter only when at least one item arrived. Failures appear as a
 * snackbar on rlRoot, and the progress dialog is dismissed on every callback path.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.RatesAdapter;
import com.zenvavik.kubertime.model.RatesModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatesActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;
    RecyclerView rvRates;
    ArrayList ratesList;
    RecyclerView.LayoutManager layoutManagerRates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rates);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Rates");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = RatesActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);

        // The list is filled only by the Success callback, so it must exist before getRates runs.
        ratesList = new ArrayList();

        rvRates = findViewById(R.id.rvRates);
        rvRates.setNestedScrollingEnabled(false);
        // A LinearLayoutManager gives one row per game, stacked vertically.
        layoutManagerRates = new LinearLayoutManager(context);
        rvRates.setLayoutManager(layoutManagerRates);

        getRates();
    }

    private void getRates() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://app-server.example/appuser5/getRateList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayRates = jsonObject.getJSONArray("rates");
                    // Every element needs all seven keys. A missing key throws inside the loop and
                    // abandons the whole list.
                    for (int i = 0; i < jsonArrayRates.length(); i++) {
                        JSONObject jsonObjectRates = jsonArrayRates.getJSONObject(i);

                        // The rate fields are read as strings, not numbers. getString converts a
                        // JSON number such as 9.5 to "9.5", so both forms are accepted.
                        RatesModel ratesModel = new RatesModel(
                                jsonObjectRates.getString("id"),
                                jsonObjectRates.getString("game_name"),
                                jsonObjectRates.getString("singlepatti_rate"),
                                jsonObjectRates.getString("doublepatti_rate"),
                                jsonObjectRates.getString("teenpatti_rate"),
                                jsonObjectRates.getString("jodi_rate"),
                                jsonObjectRates.getString("single_rate"));
                        ratesList.add(ratesModel);
                    }

                    // An empty "rates" array attaches no adapter and leaves the list blank without
                    // a message.
                    if (ratesList.size() > 0) {
                        RatesAdapter ra = new RatesAdapter(context);
                        ra.ratesList = ratesList;
                        rvRates.setAdapter(ra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }
                // The dismissal sits after the try/catch, so it runs for both a good parse and a
                // failure.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                // The text supplied by VolleyApi is shown unchanged on the root view, which is
                // looked up again at this point.
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and super still handles the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
