/*
 * Shows the user's wallet and winnings balances, a list of past bids, and an optional voice clip
 * with a play/pause button. onCreate wires the views and calls updateBalance(true), which fetches
 * the amounts, stores them in the session and, on success, chains getBiddingsList; tapping the
 * wallet balance refreshes the amounts only. The list response also carries voice_url, whose file
 * name is kept in voice_name. The voice button first looks for that file under the app's
 * Downloads/FileA folder, otherwise downloads it with DownloadManager and polls on a worker
 * thread, then hands over to runAudio, which toggles one MediaPlayer. onStop releases that player,
 * so the next tap builds a new one from the remembered file path.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.BiddingsAdapter;
import com.zenvavik.kubertime.model.BidAmountModel;
import com.zenvavik.kubertime.model.BiddingsModel;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyBiddingsActivity extends BaseActivity {
    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    AppCompatTextView txtWalletBalance, txtWinAmount;
    DisplayMessage displayMessage;
    /**
     * voice_file empty means no local copy has been found yet; once set, later taps skip the
     * folder search and the download and go straight to runAudio.
     */
    String wallet_balance = "0", commission = "0", win_amount = "0", voice_url = "", voice_name = "", voice_file = "";
    RecyclerView rvMyBiddings;
    RecyclerView.LayoutManager layoutManagerMyBiddings;
    /**
     * bidAmountList is replaced for every bid, so each BiddingsModel keeps its own list of
     * category, number and amount rows.
     */
    ArrayList biddingList, bidAmountList;

    AppCompatImageView imgVoice;
    ProgressBar pbVoice;

    /**
     * Null until the first play, and again after onStop or a failed prepare, which is what makes
     * runAudio create a new player.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_biddings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Biddings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is swapped for a spinner at once, and runAudio restores it, or the
                // branches with nothing to play.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                // Only the first tap with no known file searches or downloads; once voice_file is
                // set, the outer else below goes straight to playback.
                if (voice_file.equals("")) {
                    File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    // listFiles gives null when the folder is missing or unreadable, which skips
                    // the search and leaves voice_file empty.
                    File[] listFile = directory.listFiles();
                    if (listFile != null) {
                        for (int i = 0; i < listFile.length; i++) {
                            // Matches by exact file name, using voice_name taken from the last
                            // list response.
                            if (listFile[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + listFile[i].getName();
                                break;
                            }
                        }
                    }

                    // Still empty means the clip is not on disk, so it is fetched if the server
                    // named one.
                    if (voice_file.equals("")) {
                        // voice_url stays empty when the server sent no clip or the list has not
                        // loaded, and then there is nothing to download.
                        if (!voice_url.equals("")) {

                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            // mkdirs also creates any missing parent folders before the download
                            // is given this path.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            File audio_file = new File(directory_name + "/" + voice_name);

                            // voice_url is a path relative to the server host, joined here into a
                            // full address.
                            DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse("https://bidding.example/" + voice_url));
                            // The download is hidden from the system downloads list and sends no
                            // notification, so the spinner is the only sign of progress.
                            mRequest.setVisibleInDownloadsUi(false);
                            mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The target is FileA with the same voice_name, so a later tap finds
                            // the file through the folder search above.
                            mRequest.setDestinationInExternalFilesDir(MyBiddingsActivity.this, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The returned id is what the polling thread filters its status
                            // queries by.
                            long downloadId = mgr.enqueue(mRequest);
                            // Poll the download until it has finished, then play it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    boolean downloading = true;
                                    // Each pass queries the status once; pending, running and
                                    // paused states keep the loop going, and only success or
                                    // failure end it.
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = mgr.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // voice_file is set on the worker thread before the UI
                                            // runnable reads it in runAudio.
                                            voice_file = directory_name + "/" + voice_name;
                                            // Views and the MediaPlayer are touched only through
                                            // runOnUiThread, never from this worker thread.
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

                                        // The cursor is closed on every pass, including the last
                                        // one that ends the loop.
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

        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);

        biddingList = new ArrayList();
        rvMyBiddings = findViewById(R.id.rvMyBiddings);
        rvMyBiddings.setNestedScrollingEnabled(false);
        layoutManagerMyBiddings = new LinearLayoutManager(context);
        rvMyBiddings.setLayoutManager(layoutManagerMyBiddings);

        updateBalance(true);

        // Set OnClickListeners
        txtWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });
    }

    /**
     * Restores the button, then either toggles an existing player or builds one from voice_file.
     * The icon shows ic_audio while paused or stopped and ic_audio_off while playing.
     */
    private void runAudio()
    {
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                }
                else
                {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                Uri uri = Uri.fromFile(new File(voice_file));

                mediaPlayer = new MediaPlayer();
                // On completion the player is reset and prepared again with the same file, so it
                // stays non-null and the next tap takes the start branch, playing from the
                // beginning.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        mp.stop();
                        mp.reset();
                        try {
                            mp.setDataSource(getApplicationContext(),uri);
                            mp.prepare();
                        } catch (Exception e) {
                            // A failure to re-prepare here is rethrown unchecked, since this
                            // callback cannot throw IOException.
                            throw new RuntimeException(e);
                        }
                    }
                });
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                // prepare is synchronous, so the main thread waits until the file is ready before
                // start.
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

        // The player is released whenever the screen stops; voice_file is kept, so returning and
        // tapping again rebuilds the player without any download.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * is_data is true only from onCreate, which also loads the bids; the wallet tap passes false
     * to refresh the amounts alone. The request sends no parameters.
     */
    private void updateBalance(final boolean is_data) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://bidding.example/user5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Any result other than "1" logs the user out through SessionManager, and the
                    // bid list is not fetched.
                    if (jsonObject.getString("result").equals("1"))
                    {
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        // The three amounts are written to the session as well as shown here.
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);

                        txtWalletBalance.setText(wallet_balance + " Points");
                        txtWinAmount.setText(win_amount + " Points");

                        // The bid list is fetched only after the amounts succeed, so a failed
                        // balance call leaves the list empty.
                        if (is_data) {
                            getBiddingsList();
                        }
                    }
                    else
                    {
                        sessionManager.logoutUser();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    private void getBiddingsList() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://bidding.example/user5/myBiddings/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // voice
                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // Takes the third "/" segment as the file name, so "a/b/clip.mp3" gives
                        // "clip.mp3"; a path with fewer than three segments throws, which the
                        // catch below reports.
                        voice_name = voice_url.split("/")[2];
                    }

                    JSONArray jsonArrayBiddings = jsonObject.getJSONArray("biddings");
                    for (int i = 0; i < jsonArrayBiddings.length(); i++) {

                        JSONObject jsonObjectBiddings = jsonArrayBiddings.getJSONObject(i);

                        // The formatters are made fresh for each bid, and the output uses English
                        // month and AM/PM text regardless of device locale.
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat sdfinputSE = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputSE = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        // The bid's timestamp is parsed once and split into a dd-MM-yyyy date and
                        // a 12-hour time with AM/PM.
                        Date inputDate = sdfinput.parse(jsonObjectBiddings.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        // Start and end arrive as 24-hour times, so "14:30:00" becomes "02:30 PM".
                        String start_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("start_time")));
                        String end_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("end_time")));

                        // The three comma lists are parallel, so category "A,B", number "5,7" and
                        // amount "10,20" give the rows (A,5,10) and (B,7,20). The loop follows the
                        // category count, and a shorter number or amount list throws into the
                        // catch below.
                        String[] game_category = jsonObjectBiddings.getString("game_category").split(",");
                        String[] number = jsonObjectBiddings.getString("number").split(",");
                        String[] amount = jsonObjectBiddings.getString("amount").split(",");

                        bidAmountList = new ArrayList();
                        for (int j = 0; j < game_category.length; j++) {
                            BidAmountModel bidAmountModel = new BidAmountModel(game_category[j],
                                    number[j],
                                    amount[j]);
                            bidAmountList.add(bidAmountModel);
                        }

                        BiddingsModel biddingsModel = new BiddingsModel(
                                jsonObjectBiddings.getString("id"),
                                jsonObjectBiddings.getString("total_amount"),
                                jsonObjectBiddings.getString("available_balance"),
                                date,
                                time,
                                jsonObjectBiddings.getString("game_name"),
                                start_time,
                                end_time,
                                bidAmountList
                        );
                        biddingList.add(biddingsModel);
                    }

                    // The adapter is set only when there is at least one bid; an empty list leaves
                    // the RecyclerView with no adapter.
                    if (biddingList.size() > 0) {
                        BiddingsAdapter ba = new BiddingsAdapter(context);
                        ba.biddingList = biddingList;
                        rvMyBiddings.setAdapter(ba);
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
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The toolbar's up arrow behaves like back; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
