/*
 * Shows the signed-in user's profile and lets them edit it. On create, getUserData loads the
 * profile from the server, fills the fields and remembers the voice clip's path and name. The
 * update button checks name and email, then updateUser posts the edit. Tapping the voice icon
 * finds the clip in the app's external Downloads/FileA folder, or downloads it there with
 * DownloadManager and polls a worker thread until it finishes. runAudio then plays or pauses it
 * through the shared mediaPlayer, which onStop releases.
 */
package com.zenvavik.kubertime.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.HideKeyboard;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    RelativeLayout rlRoot;

    AppCompatEditText etUserid, etFullName, etMobileNo, etEmail, etAddress, etPassword, etOwnRefferalCode;

    String name, email, address;
    String email_pattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

    NestedScrollView nsvData;
    ProgressBar pbVoice;
    AppCompatImageView imgVoice;
    /**
     * Null until the first play and again after onStop or a prepare failure; runAudio builds a new
     * player whenever it finds null.
     */
    MediaPlayer mediaPlayer;

    /**
     * voice_url is the server-relative clip path from getUserData, voice_name its third path
     * segment and the local file name, voice_file the absolute local path once found or
     * downloaded; empty means not known yet.
     */
    String voice_url = "", voice_name = "", voice_file = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = MyProfileActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is swapped for the spinner before any branch, so every path below must
                // swap it back: runAudio does this first thing, the others do it directly.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                // Only the first tap resolves the file; once voice_file is set, later taps go
                // straight to runAudio to toggle playback.
                if (voice_file.equals("")) {

                    // listFiles gives null when the folder does not exist yet, hence the null
                    // check; the match is by exact file name against voice_name.
                    File[] files = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA").listFiles();

                    if (files!=null) {
                        for (int i=0; i<files.length; i++) {
                            if (files[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + files[i].getName();
                                break;
                            }
                        }
                    }

                    if (voice_file.equals("")) {

                        // voice_url stays empty when the server sent none, in which case
                        // voice_name is empty too and nothing is fetched.
                        if (!voice_url.equals("")) {

                            final String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);

                            // The folder must exist before the download manager writes into it.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            final File audio_file = new File(directory_name + "/" + voice_name);

                            // The stored relative path is joined onto the server base URL.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://app-server.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The destination is the same Downloads/FileA folder and voice_name,
                            // so the success branch can rebuild the path from directory_name and
                            // voice_name.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);

                            // enqueue puts the download request in the queue.
                            final long downloadId = downloadManager.enqueue(request);

                            // The worker re-queries the download by id on every pass; pending,
                            // running and paused states just loop again until the status is
                            // successful or failed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    boolean downloading = true;

                                    while (downloading) {

                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);

                                        Cursor cursor = downloadManager.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;

                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // Set here so the next tap finds voice_file filled and
                                            // skips the folder scan and download.
                                            voice_file = directory_name + "/" + voice_name;

                                            // Views may only be touched on the main thread, so the
                                            // result is posted there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // a screen left meanwhile keeps the clip for the next tap instead of playing it unseen
                                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                                        runAudio();
                                                    } else {
                                                        pbVoice.setVisibility(View.GONE);
                                                        imgVoice.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        } else if (status == DownloadManager.STATUS_FAILED) {
                                            downloading = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pbVoice.setVisibility(View.GONE);
                                                    imgVoice.setVisibility(View.VISIBLE);
                                                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                                                }
                                            });
                                        }

                                        // Each pass opens a new cursor, so each is closed before
                                        // the next query.
                                        cursor.close();
                                    }
                                }
                            }).start();
                        } else {
                            // with no clip to fetch, the icon comes back at once
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Reached when the scan found a cached copy.
                        runAudio();
                    }
                }
                else {
                    runAudio();
                }
            }
        });

        nsvData = findViewById(R.id.nsvData);
        etUserid = findViewById(R.id.etUserid);
        etFullName = findViewById(R.id.etFullName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etAddress = findViewById(R.id.etAddress);
        etPassword = findViewById(R.id.etPassword);
        etOwnRefferalCode = findViewById(R.id.etOwnRefferalCode);

        getUserData();

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the soft keyboard before validation errors or the request are shown.
                new HideKeyboard(MyProfileActivity.this);

                name = etFullName.getText().toString();
                email = etEmail.getText().toString();
                address = etAddress.getText().toString();

                // Name is required; email is optional but checked against email_pattern when
                // given; address is not checked.
                if (!name.isEmpty()) {

                    if (!email.isEmpty()) {
                        if (!email.matches(email_pattern)) {
                            etEmail.setError("Enter Valid Email ID");
                            etEmail.requestFocus();
                            return;
                        }
                    }

                    // updateUser reads the name, email and address fields captured just above.
                    updateUser();
                } else {
                    etFullName.setError("Enter Full Name");
                    etFullName.requestFocus();
                }
            }
        });

        findViewById(R.id.btnViewAccounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MyAccountsListActivity.class);
                // The receiving screen reads this "type" extra; its meaning lies there.
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Restores the icon, then has three cases: a playing player is paused, an existing player that
     * is not playing is started, and with no player a new one is built from voice_file and
     * started; the icon shows ic_audio_off while playing and ic_audio otherwise.
     */
    private void runAudio() {

        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);

        try {

            // After a clip ends, the completion listener has already reset and re-prepared this
            // player, so start replays from the beginning.
            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                }
                else {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            }
            else {

                Uri uri = Uri.fromFile(new File(voice_file));

                mediaPlayer = new MediaPlayer();
                // Resetting and re-preparing the same uri on completion leaves the player
                // prepared, so the next tap can start it without building a new one.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        mp.stop();
                        mp.reset();
                        try {
                            mp.setDataSource(getApplicationContext(), uri);
                            mp.prepare();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                mediaPlayer.prepare();

                imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        } catch (IOException e) {
            // a file that can't be prepared is reported, and the next tap builds a new player
            mediaPlayer.release();
            mediaPlayer = null;
            displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Playback stops when the screen is no longer visible; voice_file is kept, so the next tap
        // only rebuilds the player.
        if (mediaPlayer!=null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Posts an empty parameter map; result "1" fills every field and updates the session name, any
     * other result logs the user out, and a parse error only closes the dialog.
     */
    private void getUserData() {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/kuberuser5/getUserData/", params,
                new VolleyResultListner() {
                    @Override
                    public void Success(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("result").equals("1")) {

                                if (!jsonObject.getString("voice_url").equals("")) {
                                    voice_url = jsonObject.getString("voice_url");
                                    // Takes the third slash-separated segment, so a path
                                    // "a/b/clip.mp3" gives "clip.mp3".
                                    voice_name = voice_url.split("/")[2];
                                }

                                JSONObject jsonObjectUser = jsonObject.getJSONObject("user");

                                etUserid.setText("User ID - " + jsonObjectUser.getString("id"));
                                etFullName.setText(jsonObjectUser.getString("name"));
                                etMobileNo.setText(jsonObjectUser.getString("mobile_no"));
                                etEmail.setText(jsonObjectUser.getString("email"));
                                etAddress.setText(jsonObjectUser.getString("address"));
                                etPassword.setText(jsonObjectUser.getString("password"));
                                etOwnRefferalCode.setText(jsonObjectUser.getString("ownreferal"));

                                sessionManager.updateUserDetails(jsonObjectUser.getString("name"));

                                // The scroll view is only made visible here, after all fields are
                                // filled.
                                nsvData.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                sessionManager.logoutUser();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void Error(String error) {
                        displayMessage.displaySnackBarLong(rlRoot, error);
                        progressDialog.dismiss();
                    }
                });
        volleyApi.getResponse();
    }

    /**
     * Sends name, email and address with status "profile"; the session name is updated only when
     * the server answers result "1".
     */
    private void updateUser() {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("status", "profile");
        params.put("name", name);
        params.put("email", email);
        params.put("address", address);

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/kuberuser5/editProfile/", params,
                new VolleyResultListner() {
                    @Override
                    public void Success(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("result").equals("1")) {
                                sessionManager.updateUserDetails(name);
                                displayMessage.displaySnackBarLong(rlRoot, "Successfully Updated Profile.");
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                            }
                            // Dismissed in both branches, and in the catch below, so the dialog
                            // never stays up after a reply.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void Error(String error) {
                        displayMessage.displaySnackBarLong(rlRoot, error);
                        progressDialog.dismiss();
                    }
                });

        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back; the call still falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
