/*
 * Shows a bonus page: one request fills a web view with HTML content, a list of statements, and
 * the location of an optional voice clip. Tapping the voice icon plays that clip. It first looks
 * for the clip by name in the FileA folder under the app's external Downloads directory. If the
 * clip is not there, DownloadManager fetches it into that folder while a worker thread watches the
 * download and hands playback back to the UI thread. runAudio toggles a single MediaPlayer between
 * playing and paused, and onStop releases it so the next tap builds a new one from the saved path.
 */
package com.zenvavik.kubertime.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.StatementAdapter;
import com.zenvavik.kubertime.model.StatementModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BonusActivity extends BaseActivity {

    SessionManager sessionManager;

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;

    RelativeLayout rlRoot;
    WebView wvDetail;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    MediaPlayer mediaPlayer;

    RecyclerView rvStatement;
    /**
     * Raw list of StatementModel entries built in getBonusList. It is filled only once, because
     * getBonusList runs only from onCreate, and it is handed to the adapter as is.
     */
    ArrayList statementList;

    /**
     * Wraps the server's HTML content so images scale to the view's width and body text is black,
     * justified, 15px with a 20px line height; close_tag ends the same document.
     */
    String open_tag_regular = "<html><head><style type=\"text/css\">img{display: inline;height: auto !important;width: 100%;max-width: 100%;}body{color: #000000; text-align: justify; line-height:20px; font-size:15px;}</style></head><body>";
    String close_tag = "</body></html>";

    /**
     * voice_url and voice_name come from the bonus response. voice_file is the local path of the
     * clip once it is found or downloaded; while it stays empty, every tap goes through the disk
     * lookup.
     */
    String voice_url = "";
    String voice_name = "";
    String voice_file = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Bonus");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        // A tap hides the icon behind a spinner. Every branch below shows the icon again, either
        // directly, inside runAudio, or from the download thread.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                // Once voice_file is set, later taps skip the disk scan and the download and go
                // straight to runAudio in the outer else.
                if(voice_file.equals("")) {
                    // Looks in the FileA folder for a file named exactly voice_name. listFiles
                    // returns null when the folder does not exist yet, so a first run simply finds
                    // nothing.
                    File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    File[] fileList = directory.listFiles();
                    if (fileList != null) {
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "FileA" + "/" + fileList[i].getName();
                                break;
                            }
                        }
                    }

                    // After the scan, voice_file stays empty only if no file named voice_name
                    // exists locally; a non-empty voice_url is then needed to fetch it, otherwise
                    // nothing plays and the icon comes back.
                    if(voice_file.equals("")) {
                        if (!voice_url.equals("")) {
                            File audioFile;

                            final DownloadManager.Request request;
                            final long downloadId;
                            DownloadManager downloadManager;
                            // This is the same folder the scan above reads, so a clip saved here
                            // is found by name on later taps, even after the activity is
                            // recreated.
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "FileA";

                            File directory_file = new File(directory_name);
                            // FileA is created first so the destination folder exists before
                            // DownloadManager writes into it.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }
                            audioFile = new File(directory_name + "/" + voice_name);

                            // The relative voice_url from the response is appended to the server's
                            // base address. The notification and the Downloads UI entry are
                            // hidden, so the user never sees the fetch.
                            request = new DownloadManager.Request(Uri.parse("https://app-server.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // Saves the clip under the app's external Downloads/FileA with
                            // voice_name as its file name. This matches the directory_name plus
                            // voice_name path stored in voice_file on success.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audioFile.getName());

                            downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            downloadId = downloadManager.enqueue(request);

                            // Poll the download until it has finished, then play it
                            new Thread(new Runnable() {
                                public void run() {
                                    boolean downloading = true;
                                    // The worker thread checks the download status again and again
                                    // with no pause between checks, and leaves the loop once the
                                    // status is 8 (successful) or 16 (failed).
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        int col = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(col) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // voice_file is written here on the worker thread
                                            // before runAudio is posted, so runAudio on the UI
                                            // thread reads the finished path.
                                            voice_file = directory_name + "/" + voice_name;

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
                                        // The cursor is closed on every pass, including the pass
                                        // that ends the loop.
                                        cursor.close();
                                    }
                                }
                            }).start();
                        } else {
                            // with no clip to fetch, the icon comes back at once
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The scan found the clip on disk, so it plays without a download.
                        runAudio();
                    }
                } else {
                    runAudio();
                }
            }
        });

        wvDetail = findViewById(R.id.wvDetail);

        rvStatement = findViewById(R.id.rvStatement);
        rvStatement.setLayoutManager(new LinearLayoutManager(context));
        rvStatement.setNestedScrollingEnabled(false);
        statementList = new ArrayList();

        getBonusList();
    }

    /**
     * Restores the icon, then toggles playback. An existing player is paused or resumed, with
     * ic_audio shown while stopped and ic_audio_off while playing. With no player, one is built
     * from voice_file, prepared synchronously and started.
     */
    private void runAudio() {
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);

        try {
            if(mediaPlayer != null) {
                if(mediaPlayer.isPlaying()) {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                Uri dataSourceUri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // When the clip ends, the player is reset and prepared again on the same file. The
                // next tap's start() in the branch above then plays from the beginning instead of
                // acting on a finished player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(getApplicationContext(), dataSourceUri);
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                // mediaPlayer is assigned before these calls can throw IOException, so the catch
                // below always has a player to release.
                mediaPlayer.setDataSource(getApplicationContext(), dataSourceUri);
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

        // Releasing the player and nulling the field makes the next tap build a fresh player in
        // runAudio. voice_file is kept, so the clip is not downloaded again.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
        }
    }

    /**
     * Fetches the bonus page with no parameters. On success it fills the voice fields, the web
     * view and the statement list, in that order. The progress dialog is dismissed on both success
     * and error.
     */
    private void getBonusList() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://app-server.example/appuser5/myBonus/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An empty voice_url leaves voice_url and voice_name at their empty defaults,
                    // so a tap on the voice icon finds nothing and restores the icon.
                    if(!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // The file name is the third segment of the relative path; for example,
                        // "uploads/voice/clip.mp3" gives "clip.mp3". A path with fewer than three
                        // segments throws and lands in the catch below.
                        voice_name = voice_url.split("/")[2];
                    }

                    String description = open_tag_regular+jsonObject.getString("content")+close_tag;
                    wvDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

                    JSONArray jsonArrayStatement = jsonObject.getJSONArray("statements");

                    for (int i=0; i<jsonArrayStatement.length(); i++) {
                        JSONObject jsonObjectStatement = jsonArrayStatement.getJSONObject(i);
                        // Each statement date is split into a dd-MM-yyyy string and an hh:mm a
                        // string; for example, "2021-03-09 18:05:00" gives "09-03-2021" and "06:05
                        // PM".
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        // Every field is read with getString, so a single missing key or an
                        // unparsable date throws. The adapter step below is then skipped, which
                        // keeps any entries added so far out of view, and the error snackbar is
                        // shown.
                        StatementModel statementModel = new StatementModel(jsonObjectStatement.getString("id"), jsonObjectStatement.getString("amount"), jsonObjectStatement.getString("reason"), jsonObjectStatement.getString("statement_status"), jsonObjectStatement.getString("statement_reason"), date, time, jsonObjectStatement.getString("type"), jsonObjectStatement.getString("payment_type"), jsonObjectStatement.getString("acc_number"));
                        statementList.add(statementModel);
                    }

                    // With no statements, the RecyclerView is left without an adapter.
                    if(statementList.size()>0) {
                        StatementAdapter sa = new StatementAdapter(context);
                        sa.statementList = statementList;
                        rvStatement.setAdapter(sa);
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
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button, and the call still falls through to
        // the base handler.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
