/*
 * Home screen with a navigation drawer that loads blogs from the server and lists them in a
 * RecyclerView. onCreate sets up the toolbar, the drawer toggle and the header version label. It
 * then builds the helpers and an empty adapter and calls getBlogs once. getBlogs fills blogsList
 * from the reply's "blogs" array and hands that same list to the adapter. Choosing any drawer item
 * only closes the drawer, and back must be pressed twice within two seconds to leave the app.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.BlogsAdapter;
import com.zenvavik.kubertime.model.BlogsModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    BlogsAdapter blogsAdapter;
    /**
     * Raw list of BlogsModel. The adapter receives this same object, not a copy, so later changes
     * to it also change the adapter's list.
     */
    ArrayList blogsList;
    Context context;
    DatabaseNumber databaseNumber;
    /**
     * Set by the first back press and cleared 2000 ms later. A second press while it is true
     * closes the app.
     */
    boolean doublePressForExit = false;
    DisplayMessage displayMessage;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    ProgressDialog progressDialog;
    RelativeLayout rlRoot;
    RecyclerView rvBlogs;
    SessionManager sessionManager;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        this.drawerLayout = findViewById(R.id.drawerLayout);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("NOVA PLAY");
        // The toggle draws the drawer icon on the toolbar; syncState matches it to the drawer's
        // current open or closed state.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.syncState();
        this.navigationView = findViewById(R.id.navigationView);
        View viewHeader = this.navigationView.inflateHeaderView(R.layout.layout_nav_header);
        this.navigationView.setNavigationItemSelectedListener(this);
        // If the package lookup fails, txtVersion keeps whatever text the layout gives it.
        try {
            String current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((AppCompatTextView) viewHeader.findViewById(R.id.txtVersion)).setText("Version " + current_version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.context = this;
        this.progressDialog = CustomProgressDialog.getProgressDialog(this);
        this.sessionManager = new SessionManager(this.context);
        this.databaseNumber = new DatabaseNumber(this.context);
        this.displayMessage = new DisplayMessage();
        this.rlRoot = findViewById(R.id.rlRoot);
        this.blogsList = new ArrayList();
        this.rvBlogs = findViewById(R.id.rvBlogs);
        // Created empty here; it is attached to rvBlogs only after a non-empty reply.
        this.blogsAdapter = new BlogsAdapter(this.context);
        getBlogs();
    }

    /**
     * Posts an empty parameter map to the blogs endpoint. Each array entry must have id,
     * blog_title, blog_image, blog_description and date as strings, passed in that constructor
     * order. One missing key throws JSONException: the adapter is not attached and an error
     * message is shown.
     */
    private void getBlogs() {
        this.progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(this.context, "https://app.example/appuser5/getBlogs/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Cleared first so that a repeated call does not append duplicates.
                BlogActivity.this.blogsList.clear();
                try {
                    JSONArray jsonArrayBlogs = new JSONObject(response).getJSONArray("blogs");
                    for (int i = 0; i < jsonArrayBlogs.length(); i++) {
                        JSONObject jsonObjectBlogs = jsonArrayBlogs.getJSONObject(i);
                        BlogsModel blogsModel = new BlogsModel(jsonObjectBlogs.getString("id"), jsonObjectBlogs.getString("blog_title"), jsonObjectBlogs.getString("blog_image"), jsonObjectBlogs.getString("blog_description"), jsonObjectBlogs.getString("date"));
                        BlogActivity.this.blogsList.add(blogsModel);
                    }
                    // With zero blogs the adapter is never attached, so the list stays blank and
                    // no message is shown.
                    if (BlogActivity.this.blogsList.size() > 0) {
                        BlogActivity.this.blogsAdapter.blogsList = BlogActivity.this.blogsList;
                        BlogActivity.this.rvBlogs.setAdapter(BlogActivity.this.blogsAdapter);
                    }
                    BlogActivity.this.progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    BlogActivity.this.displayMessage.displaySnackBarLong(BlogActivity.this.rlRoot, "Something went wrong.");
                    BlogActivity.this.progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                BlogActivity.this.progressDialog.dismiss();
                BlogActivity.this.displayMessage.displaySnackBarLong(BlogActivity.this.rlRoot, error);
            }
        }).getResponse();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every item, whichever was chosen, just closes the drawer; returning true marks it as
        // selected.
        this.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (this.doublePressForExit) {
            // finishAffinity closes this activity and the ones below it in the same task.
            finishAffinity();
            return;
        }
        this.doublePressForExit = true;
        Toast.makeText(this, "Press again to exit.", Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BlogActivity.this.doublePressForExit = false;
            }
        }, 2000);
    }
}
