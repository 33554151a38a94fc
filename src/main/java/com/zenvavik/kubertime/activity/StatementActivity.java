/*
 * Loads the user's statement entries from the myStatement endpoint, which takes no parameters.
 * Each JSON entry becomes a StatementModel, with its timestamp split into a display date and a
 * display time. The filled list goes to a StatementAdapter through its statementList field. An
 * empty list shows "No statement found.", and any parse failure shows "Something went wrong." The
 * progress dialog closes in every case.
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
import com.zenvavik.kubertime.adapter.StatementAdapter;
import com.zenvavik.kubertime.model.StatementModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's statement: points added, withdrawn and rejected requests, newest as the server sends.
 */
public class StatementActivity extends BaseActivity {

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;
    RecyclerView rvStatement;
    /**
     * Created once in onCreate and only appended to. It is the same list object the adapter shows.
     */
    ArrayList statementList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Statement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        rvStatement = findViewById(R.id.rvStatement);
        rvStatement.setLayoutManager(new LinearLayoutManager(context));
        statementList = new ArrayList();

        getStatementList();
    }

    private void getStatementList() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        new VolleyApi(context, "https://app-server.example/appuser5/myStatement/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // The reply must be an object with a "statements" array. Otherwise the catch
                    // below shows the generic error.
                    JSONArray jsonArrayStatement = new JSONObject(response).getJSONArray("statements");
                    // Reads 24-hour timestamps and writes a day-month-year date and a 12-hour
                    // time. For example, 14:30:00 becomes "02:30 PM". Locale.ENGLISH keeps the
                    // AM/PM text in English whatever the device language is.
                    SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    for (int i=0; i<jsonArrayStatement.length(); i++) {
                        JSONObject jsonObjectStatement = jsonArrayStatement.getJSONObject(i);
                        // A timestamp in any other format throws. The loop stops, and the rows
                        // already parsed are never shown, because the adapter is set only after
                        // the loop.
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));

                        // The ten values go in the order the StatementModel constructor takes
                        // them. Every key must exist, or getString throws.
                        statementList.add(new StatementModel(jsonObjectStatement.getString("id"), jsonObjectStatement.getString("amount"), jsonObjectStatement.getString("reason"), jsonObjectStatement.getString("statement_status"), jsonObjectStatement.getString("statement_reason"), sdfoutputdate.format(inputDate), sdfoutputtime.format(inputDate), jsonObjectStatement.getString("type"), jsonObjectStatement.getString("payment_type"), jsonObjectStatement.getString("acc_number")));
                    }

                    // The adapter is attached only when at least one row parsed.
                    if(statementList.size()>0) {
                        StatementAdapter sa = new StatementAdapter(context);
                        sa.statementList = statementList;
                        rvStatement.setAdapter(sa);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "No statement found.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                // Runs after both the normal path and the catch.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
