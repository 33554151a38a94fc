/*
 * Shows the user's notifications as a list fetched from the server once, when the screen is
 * created. onCreate sets up the toolbar, the progress dialog and the views, then getNotifications
 * posts an empty parameter map through VolleyApi. Its Success callback parses the "notifications"
 * array into NotificationsModel items, hands the filled list to the adapter, and then shows either
 * the list or an empty-state layout. The progress dialog shown before the request is dismissed on
 * every callback path: success, parse error or network error.
 */
package com.zenvavik.kubertime.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.NotificationsAdapter;
import com.zenvavik.kubertime.model.NotificationsModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;
    RecyclerView rvNotifications;
    NotificationsAdapter notificationsAdapter;
    ArrayList notificationsList;
    LinearLayout llEmptyNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = NotificationActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();

        findView();

        // The list and adapter must exist before getNotifications runs, because the Success
        // callback fills this list and attaches this adapter. findView must also run first, so
        // that rlRoot and the two layouts are set when the callback touches them.
        notificationsList = new ArrayList();
        notificationsAdapter = new NotificationsAdapter(context);
        getNotifications();
    }

    private void findView() {
        rlRoot = findViewById(R.id.rlRoot);
        llEmptyNotifications = findViewById(R.id.llEmptyNotifications);
        rvNotifications = findViewById(R.id.rvNotifications);
    }

    private void getNotifications() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://app-server.example/appuser5/getNotifications/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArrayData = jsonObject.getJSONArray("notifications");

                    // Each element must carry all seven keys. getString throws JSONException for a
                    // missing key, which stops the loop partway; items added before that stay in
                    // the list, but the adapter is never attached.
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);

                        NotificationsModel notificationsModel = new NotificationsModel(
                                jsonObjectData.getString("id"),
                                jsonObjectData.getString("title"),
                                jsonObjectData.getString("message"),
                                jsonObjectData.getString("image"),
                                jsonObjectData.getString("url"),
                                jsonObjectData.getString("menu"),
                                jsonObjectData.getString("date"));
                        notificationsList.add(notificationsModel);
                    }
                    // When at least one item was parsed, the adapter gets the list through its
                    // public field before it is set on the RecyclerView, so the first bind already
                    // sees the data. An empty array instead reveals llEmptyNotifications and
                    // leaves the RecyclerView's visibility as the layout set it.
                    if (notificationsList.size() > 0) {
                        notificationsAdapter.notificationsList = notificationsList;
                        rvNotifications.setAdapter(notificationsAdapter);
                        rvNotifications.setVisibility(View.VISIBLE);
                    } else {
                        llEmptyNotifications.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // A parse failure shows a generic snackbar on rlRoot instead of the exception
                    // text, and still dismisses the dialog.
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }

            }

            @Override
            public void Error(String error) {
                // The error text supplied by VolleyApi is shown unchanged.
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, and super still handles the item
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
