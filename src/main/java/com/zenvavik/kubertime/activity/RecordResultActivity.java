/*
 * Shows the result history of one game, which the caller chooses through the "gameid" and
 * "gamename" intent extras. onCreate puts the name in a header text view and sets up a vertical
 * list, then getGameResultList posts the game id to the server. Its Success callback parses the
 * "gameresults" array into RecordResultModel items and attaches a new RecordResultAdapter only
 * when at least one item arrived. Failures appear as a snackbar on rlRoot, and the progress dialog
 * is dismissed on every callback path.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.RecordResultAdapter;
import com.zenvavik.kubertime.model.RecordResultModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordResultActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;

    RecyclerView rvGameResults;
    ArrayList gameResultList;
    RecyclerView.LayoutManager layoutManagerGameResults;
    AppCompatTextView txtGameName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title matches the game-list screen; txtGameName shows which game is meant.
        getSupportActionBar().setTitle("Old Records");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = RecordResultActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);

        gameResultList = new ArrayList();

        rvGameResults = findViewById(R.id.rvGameResults);
        rvGameResults.setNestedScrollingEnabled(false);
        layoutManagerGameResults = new LinearLayoutManager(context);
        rvGameResults.setLayoutManager(layoutManagerGameResults);

        txtGameName = findViewById(R.id.txtGameName);
        // A missing "gamename" extra gives null here, which TextView shows as empty text.
        txtGameName.setText(getIntent().getStringExtra("gamename"));

        getGameResultList();
    }

    private void getGameResultList() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The game id is the only request parameter and comes only from the launching intent, so
        // the caller must supply "gameid" for the server to know which game to return.
        params.put("gameid", getIntent().getStringExtra("gameid"));
        new VolleyApi(context, "https://app-server.example/appuser5/getResultRecords/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayGames = jsonObject.getJSONArray("gameresults");
                    // Each element needs all seven keys. A missing one throws and stops parsing
                    // before any adapter is attached.
                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);

                        // All seven values, including result_date and show_result, are passed on
                        // as strings; none is parsed or reformatted here.
                        RecordResultModel recordResultModel = new RecordResultModel(
                                jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("teenpatti_num"),
                                jsonObjectGames.getString("double_num"),
                                jsonObjectGames.getString("dhai_num"),
                                jsonObjectGames.getString("haru_num"),
                                jsonObjectGames.getString("result_date"),
                                jsonObjectGames.getString("show_result"));
                        gameResultList.add(recordResultModel);
                    }

                    // An empty result array attaches no adapter, so only the header text remains
                    // visible.
                    if (gameResultList.size() > 0) {
                        RecordResultAdapter rra = new RecordResultAdapter(context);
                        rra.gameResultList = gameResultList;
                        rvGameResults.setAdapter(rra);
                    }
                } catch (Exception e) {
                    // The stack trace is printed and the user sees only a generic snackbar on
                    // rlRoot.
                    e.printStackTrace();
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }
                // The dismissal comes after the try/catch, so every Success outcome hides the
                // dialog.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
