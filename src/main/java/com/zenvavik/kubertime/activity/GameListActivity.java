/*
 * Shows a list of games fetched from the server, together with a button that plays a voice clip.
 * getGameList runs once from onCreate. It fills gameList, reformats the times, attaches a
 * GameListAdapter and records where the clip lives. Tapping the voice icon resolves a local file
 * first: it looks in the app's external Downloads/FileA folder for a file named voice_name.
 * Otherwise it downloads the clip with DownloadManager, polls on a background thread and then
 * hands over to runAudio on the UI thread. runAudio toggles one shared MediaPlayer, which onStop
 * releases. voice_file caches the resolved path so later taps skip the lookup.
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
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.GameListAdapter;
import com.zenvavik.kubertime.model.GameListModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListActivity extends BaseActivity {

    Context context;

    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    /**
     * An empty string means "not known yet". voice_url is the clip's relative server path,
     * voice_name is its third path segment, and voice_file is the local path once found or
     * downloaded.
     */
    String voice_url = "", voice_name = "", voice_file = "";
    /**
     * Null until the first play, and again after onStop or a failed prepare; runAudio builds a new
     * player whenever it finds null.
     */
    MediaPlayer mediaPlayer;

    ProgressDialog progressDialog;

    RecyclerView rvGameList;
    RecyclerView.LayoutManager layoutManagerGameList;
    ArrayList<GameListModel> gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Game List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped for a spinner while the clip is resolved. Each branch below
                // ends either in runAudio or in an explicit restore, and both show the icon again.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                // Once voice_file is set, the tap goes straight to runAudio, which only toggles
                // playback.
                if (voice_file.equals("")) {
                    File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    // listFiles returns null when the folder does not exist yet, for example
                    // before any download, hence the null check.
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + files[i].getName();
                                break;
                            }
                        }
                    }

                    if (voice_file.equals("")) {
                        // voice_url stays empty when the game list has not arrived yet or the
                        // server sent no clip.
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            // mkdirs also creates any missing parent folders of FileA.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }
                            final File audio_file = new File(directory_name + "/" + voice_name);

                            // The relative voice_url from the server is appended to the service
                            // root to form the download address.
                            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://play-service.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            // The download runs silently: it is hidden from the Downloads app and
                            // posts no notification.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

                            // The destination is the same FileA folder scanned above, so a later
                            // tap, or a later launch, finds the file by name instead of
                            // downloading it again.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            // The returned id lets the polling thread query only this download.
                            final long downloadId = downloadManager.enqueue(request);

                            // Poll the download until it succeeds, then play it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean downloading = true;
                                    // Pending, paused and running statuses match neither branch
                                    // below, so the loop queries again until the download succeeds
                                    // or fails.
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);

                                        Cursor cursor = downloadManager.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // Set in the same form as the path found by the folder
                                            // scan, so both routes give runAudio the same file.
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
                                                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                                                }
                                            });
                                        }
                                        // Closed on every pass, because each iteration opens a
                                        // fresh cursor.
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
                        runAudio();
                    }
                } else {
                    runAudio();
                }
            }
        });

        gameList = new ArrayList<>();
        rvGameList = findViewById(R.id.rvGameList);
        rvGameList.setNestedScrollingEnabled(false);
        layoutManagerGameList = new LinearLayoutManager(context);
        rvGameList.setLayoutManager(layoutManagerGameList);

        getGameList();

    }

    /**
     * The icon shows ic_audio_off while playing and ic_audio while paused or stopped. An existing
     * player is only paused or resumed; otherwise a new one is created from voice_file, prepared
     * synchronously and started.
     */
    private void runAudio() {
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                final Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();

                // On completion the player is reset and prepared again with the same file.
                // isPlaying is then false, so the next tap takes the start branch and replays the
                // clip from the beginning without building a new player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        player.stop();
                        player.reset();
                        try {
                            player.setDataSource(getApplicationContext(), uri);
                            player.prepare();
                        } catch (Exception e) {
                            // The listener cannot throw checked exceptions, so a failure to reload
                            // is rethrown unchecked.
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
            new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen ends playback and frees the player; setting it to null makes the
        // next tap build a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Posts an empty parameter map; the whole list and the clip path come back in one response.
     */
    private void getGameList() {
        progressDialog.show();
        HashMap<String, String> parms = new HashMap<>();

        VolleyApi volleyApi = new VolleyApi(context, "https://play-service.example/appuser5/getGameList/", parms, new VolleyResultListner() {
            @Override
            public void Success(String output) {
                try {
                    JSONObject jsonObject = new JSONObject(output);

                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // The file name is the third element after splitting on "/":
                        // "a/b/clip.mp3" gives "clip.mp3". A path with fewer segments throws, and
                        // the broad catch below then reports an error and skips the game list.
                        voice_name = voice_url.split("/")[2];
                    }

                    JSONArray jsonArrayGames = jsonObject.getJSONArray("games");
                    // Times arrive as 24-hour "HH:mm:ss" and are shown as "hh:mm a", for example
                    // "13:30:00" becomes "01:30 PM".
                    SimpleDateFormat sdfinput = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfoutput = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);

                        // A time that fails to parse throws out of the loop into the catch.
                        // Because the adapter is attached only after the loop, none of the games
                        // are shown.
                        String start_time = sdfoutput.format(sdfinput.parse(jsonObjectGames.getString("start_time")));
                        String end_time = sdfoutput.format(sdfinput.parse(jsonObjectGames.getString("end_time")));

                        GameListModel gameListModel = new GameListModel(
                                jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("game_id"),
                                jsonObjectGames.getString("game_name"),
                                start_time, end_time,
                                jsonObjectGames.getString("category"),
                                jsonObjectGames.getString("isPlay")
                        );
                        gameList.add(gameListModel);
                    }

                    // With no games, the RecyclerView is left without an adapter and stays empty.
                    if (gameList.size() > 0) {
                        GameListAdapter gameListAdapter = new GameListAdapter(context);
                        // The adapter is given this same list object, not a copy.
                        gameListAdapter.gameList = gameList;
                        rvGameList.setAdapter(gameListAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }

                // Runs after both success and parse failure, so the dialog never stays open after
                // a response arrives.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String output) {
                progressDialog.dismiss();
                DisplayMessage displayMessage = new DisplayMessage();
                displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), output);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the system Back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
