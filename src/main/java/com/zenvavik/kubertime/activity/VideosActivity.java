/*
 * Loads the guide video list from the getVideos endpoint, which takes no parameters. Each entry
 * becomes a VideosModel with its id, title and url, and a VideosAdapter shows the list. The
 * adapter is attached only when at least one entry arrived. An empty list leaves the screen blank
 * with no message. A parse failure shows a snackbar, and the progress dialog closes either way.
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
import com.zenvavik.kubertime.adapter.VideosAdapter;
import com.zenvavik.kubertime.model.VideosModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guide videos. A row's play button opens VideoPlayerActivity (see VideosAdapter).
 */
public class VideosActivity extends BaseActivity {

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;
    RecyclerView rvVideos;
    /**
     * Created in onCreate and filled only by getVideoList.
     */
    ArrayList videosList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        rvVideos = findViewById(R.id.rvVideos);
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        videosList = new ArrayList();

        getVideoList();
    }

    private void getVideoList() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        new VolleyApi(context, "https://app-server.example/appuser5/getVideos/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // The reply must be an object with a "videos" array. Otherwise the catch below
                    // reports the error.
                    JSONArray jsonArrayVideos = new JSONObject(response).getJSONArray("videos");
                    for (int i=0; i<jsonArrayVideos.length(); i++) {
                        JSONObject jsonObjectVideo = jsonArrayVideos.getJSONObject(i);
                        // An empty "url" is kept as it is. The player screen closes with a toast
                        // for it.
                        videosList.add(new VideosModel(jsonObjectVideo.getString("id"), jsonObjectVideo.getString("title"), jsonObjectVideo.getString("url")));
                    }

                    // With no entries, no adapter is set.
                    if(videosList.size()>0) {
                        VideosAdapter va = new VideosAdapter(context);
                        va.videosList = videosList;
                        rvVideos.setAdapter(va);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON stops the loop and shows the generic
                    // message.
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                // Reached after both the normal path and the catch.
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
