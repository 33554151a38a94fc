/*
 * Lists the users who signed up with the current user's referral code, page by page. Rows stored
 * in the local database are shown first, and their count becomes the offset for the first server
 * request. Each successful page is appended to the adapter's list and advances the offset.
 * Scrolling down to the bottom loads the next page, with the progress bar's visibility acting as
 * the flag that a request is already running.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.ReferredUsersAdapter;
import com.zenvavik.kubertime.model.ReferredUsersModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferredUsersActivity extends BaseActivity
{
    RelativeLayout rlRoot;
    RecyclerView rvReferredUsers;
    ArrayList referredUsersList;
    /**
     * Number of rows already in the list; it is the server offset for the next page and the insert
     * position for the adapter.
     */
    int offset=0;
    ReferredUsersAdapter referredUsersAdapter;
    NestedScrollView nestedScroll;
    ProgressBar progressBar;
    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DatabaseNumber database;
    DisplayMessage displayMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referred_users);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Referred Users");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        progressDialog=CustomProgressDialog.getProgressDialog(this);
        sessionManager=new SessionManager(context);
        database=new DatabaseNumber(context);
        displayMessage=new DisplayMessage();

        rlRoot=findViewById(R.id.rlRoot);
        rvReferredUsers=findViewById(R.id.rvReferredUsers);
        referredUsersList=new ArrayList();
        referredUsersAdapter =new ReferredUsersAdapter(context);
        rvReferredUsers.setAdapter(referredUsersAdapter);
        progressBar=findViewById(R.id.progressBar);
        nestedScroll=findViewById(R.id.nestedScroll);

        // The empty list from above is replaced by the stored rows, and the adapter shares this
        // same list object, so later addAll calls change what it shows.
        referredUsersList=database.getReferredUsers();
        referredUsersAdapter.referredUsersList=referredUsersList;
        referredUsersAdapter.notifyItemRangeInserted(offset,referredUsersList.size());
        offset+=referredUsersList.size();
        getReferredUsers();

        // load the next page when scrolled to the bottom
        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                if(v.getChildAt(v.getChildCount() - 1) != null)
                {
                    // Fires at the bottom while scrolling down: with a content height of 2000 px
                    // and a view height of 800 px, any downward scroll with scrollY at or above
                    // 1200 triggers it.
                    if((scrollY>=(v.getChildAt(v.getChildCount() - 1).getMeasuredHeight()-v.getMeasuredHeight()))&&scrollY>oldScrollY)
                    {
                        // A visible progress bar means a page request is still running, so no
                        // second request starts until it ends.
                        if (progressBar.getVisibility()==View.GONE)
                        {
                            getReferredUsers();
                        }
                    }
                }
            }
        });
    }

    private void getReferredUsers()
    {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params=new HashMap<>();
        HashMap<String, String> user = sessionManager.getUserDetails();
        params.put("ownreferal",user.get("ownreferal"));
        // The offset is sent as text; for example, after 5 stored rows and one page of 10, the
        // next request sends "15".
        params.put("offset",""+offset);
        new VolleyApi(context,"https://app.example/kuberuser5/getReferredUsers/",params, new VolleyResultListner()
        {
            @Override
            public void Success(String response)
            {
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("referred_users");
                    // the page is read whole before its rows join the list, so a bad entry adds none
                    ArrayList page=new ArrayList();
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        JSONObject object=jsonArray.getJSONObject(i);
                        ReferredUsersModel referredUsersModel=new ReferredUsersModel(object.getString("id"),object.getString("name"));
                        page.add(referredUsersModel);
                    }
                    referredUsersList.addAll(page);
                    referredUsersAdapter.referredUsersList=referredUsersList;
                    // The inserted range starts at the old offset, so with 15 rows shown and a
                    // page of 10 the adapter is told of rows 15 to 24. An empty page adds nothing
                    // and leaves the offset unchanged, so the next scroll to the bottom asks for
                    // the same offset again.
                    referredUsersAdapter.notifyItemRangeInserted(offset,jsonArray.length());
                    offset+=jsonArray.length();
                    progressBar.setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void Error(String error)
            {
                // Every outcome hides the progress bar, which lets the next scroll to the bottom
                // request a page again.
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressBar.setVisibility(View.GONE);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
