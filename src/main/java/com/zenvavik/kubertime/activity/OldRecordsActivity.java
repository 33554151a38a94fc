/*
 * Lists game names in a two-column grid, fetched from the server once at creation. onCreate sets
 * up the toolbar and the RecyclerView, then getGameList posts an empty parameter map through
 * VolleyApi. Its Success callback parses the "games" array into RecordGameModel items and attaches
 * a new RecordGameAdapter only when at least one item arrived. Errors appear as a snackbar on the
 * rlRoot view, and the progress dialog is dismissed on every callback path.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.RecordGameAdapter;
import com.zenvavik.kubertime.model.RecordGameModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldRecordsActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;

    RecyclerView rvGameList;
    ArrayList gameList;
    RecyclerView.LayoutManager layoutManagerGameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_records);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Old Records");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = OldRecordsActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);

        gameList = new ArrayList();

        rvGameList = findViewById(R.id.rvGameList);
        rvGameList.setNestedScrollingEnabled(false);
        // With a span count of 2, items fill the left column then the right, so six games make
        // three rows.
        layoutManagerGameList = new GridLayoutManager(context, 2);
        rvGameList.setLayoutManager(layoutManagerGameList);

        getGameList();
    }

    private void getGameList() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://app-server.example/appuser5/getGameRecords/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayGames = jsonObject.getJSONArray("games");
                    // Each element needs "id", "game_id" and "game_name". A missing key throws,
                    // which ends parsing and skips the adapter.
                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);

                        RecordGameModel recordGameModel = new RecordGameModel(
                                jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("game_id"),
                                jsonObjectGames.getString("game_name"));
                        gameList.add(recordGameModel);
                    }

                    // An empty array attaches no adapter and shows nothing in its place, so the
                    // grid stays blank.
                    if (gameList.size() > 0) {
                        RecordGameAdapter rga = new RecordGameAdapter(context);
                        rga.gameList = gameList;
                        rvGameList.setAdapter(rga);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // rlRoot is looked up at each use because this activity keeps no field for it.
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }
                // The dialog is dismissed after the try/catch, so both a good parse and a failure
                // hide it.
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
        // The up arrow behaves as back, and super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
