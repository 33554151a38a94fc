/*
 * Lets the user request a withdrawal of commission points and plays an optional spoken guide clip.
 * onCreate calls updateBalance(true), which loads the balances and then getMinimumAmount, which
 * loads the limits, the clip path and the cooldown length. It then shows either the request button
 * or a countdown that runs from the last request time stored in SessionManager. The request button
 * runs a chain of checks before withdrawalRequest posts the amount. The voice icon downloads the
 * clip once through DownloadManager and then plays or pauses it on one shared MediaPlayer; onStop
 * releases that player and onDestroy cancels the countdown.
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
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalComNewActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;

    WebView wvMessage;
    AppCompatTextView txtVideo, txtWithdrawText, txtWithdrawMsg, txtCommision;
    AppCompatEditText etAmount;
    AppCompatButton btn50,btn100, btn200, btn500, btnRequestMoney, btnRemainTime;

    /**
     * Text of the amount field, captured when the request button is tapped; withdrawalRequest
     * sends it unchanged as the amount parameter.
     */
    String final_amount = "0";
    /**
     * Running total built by the preset buttons in addAmount.
     */
    double enter_amount = 0.0;
    LinearLayout llDescription;
    String wallet_balance, commission_balance, win_amount, video;
    /**
     * Cooldown between requests, in hours, read from the server; updateRemainTime turns it into
     * milliseconds and the -4 message quotes it.
     */
    long withdraw_time = 0;

    /**
     * A user_withdraw_limit of 0.0 means no per-user limit is set, so withdraw_limit applies; any
     * nonzero user limit replaces withdraw_limit entirely.
     */
    double user_withdraw_limit = 0.0, withdraw_limit = 0.0;
    /**
     * statementid goes out with every request; commission_min stays empty until getMinimumAmount
     * succeeds, and the request handler refuses to go on while it is empty.
     */
    String statementid = "4", commission_min = "";
    /**
     * voice_url is a relative path appended to the server address, voice_name is its third path
     * segment and serves as the local file name, and voice_file holds the local path once the clip
     * is found or downloaded; a nonempty voice_file skips both the search and the download.
     */
    String voice_url = "", voice_name = "", voice_file = "";
    /**
     * One player is reused across taps; null means runAudio builds a new one on the next tap.
     */
    MediaPlayer mediaPlayer;
    /**
     * Kept in a field so onDestroy can cancel a running cooldown.
     */
    CountDownTimer countDownTimer;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;

    /**
     * withdrawalRequest writes the stored request time in this format and updateRemainTime parses
     * it back, so both must use the same pattern; it keeps whole seconds only.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_com_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Withdrawal");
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
                // The icon is swapped for a spinner first; every path below brings the icon back,
                // either directly or through runAudio, which hides the spinner.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                if (voice_file.equals("")){
                    // A clip downloaded on an earlier visit is still in the app's download folder,
                    // so a match on voice_name reuses it instead of fetching it again.
                    File[] filesList = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA").listFiles();
                    if(filesList!=null) {
                        for(int x=0;x<filesList.length;x++) {
                            if (filesList[x].getName().equals(voice_name)){
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+ "/FileA/"+filesList[x].getName();
                                break;
                            }
                        }
                    }
                    if (voice_file.equals("")){
                        if (!voice_url.equals("")){
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+ "/FileA";
                            File directory_file = new File(directory_name);
                            // The folder is created before the download is queued so the
                            // destination path exists.
                            if (!directory_file.exists()){ directory_file.mkdirs(); }
                            File audio_file = new File(directory_name +"/"+ voice_name);
                            // The clip is fetched from the server address plus voice_url, with no
                            // entry in the downloads UI and no notification.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://points-app.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The destination is the same FileA folder the search above scans, so
                            // later taps find the file there.
                            request.setDestinationInExternalFilesDir(
                                    context,
                                    Environment.DIRECTORY_DOWNLOADS +"/FileA",
                                    audio_file.getName());

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The returned id is the only handle the polling thread uses to find
                            // this download's status row.
                            final long downloadId = downloadManager.enqueue(request);

                            // Poll the download until it has finished, then play the file
                            Thread thread = new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    boolean downloading = true;
                                    // Statuses other than successful or failed, such as pending,
                                    // running or paused, end the pass without a change, and the
                                    // loop queries again at once.
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // voice_file is set before the UI task is posted, so
                                            // runAudio finds the path when it runs.
                                            voice_file = directory_name +"/"+ voice_name;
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
                                        // The cursor is closed on every pass, so each new query
                                        // does not leave the previous one open.
                                        cursor.close();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            // with no clip to fetch, the icon comes back at once
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    }
                    else runAudio();
                }
                else runAudio();
            }
        });
        llDescription = findViewById(R.id.llDescription);
        wvMessage = findViewById(R.id.wvMessage);
        txtVideo = findViewById(R.id.txtVideo);
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // video comes from updateBalance; it is still null if that call has not succeeded
                // yet.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url",video);
                context.startActivity(intent);
            }
        });

        txtWithdrawMsg = findViewById(R.id.txtWithdrawMsg);
        txtWithdrawText = findViewById(R.id.txtWithdrawText);
        txtCommision = findViewById(R.id.txtCommision);
        etAmount = findViewById(R.id.etAmount);
        btn50 = findViewById(R.id.btn50);
        btn100 = findViewById(R.id.btn100);
        btn200 = findViewById(R.id.btn200);
        btn500 = findViewById(R.id.btn500);
        btnRequestMoney = findViewById(R.id.btnRequestMoney);
        btnRemainTime = findViewById(R.id.btnRemainTime);

        // Passing true makes the balance load go on to load the withdraw data and the cooldown as
        // well.
        updateBalance(true);


        // Each preset adds to the amount already in the field rather than replacing it.
        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(50);
            }
        });
        btn100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(100);
            }
        });

        btn200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(200);
            }
        });

        btn500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAmount(500);
            }
        });

        statementid = "4";

        btnRequestMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(WithdrawalComNewActivity.this);
                final_amount = etAmount.getText().toString();
                // The empty check must come before any Double.parseDouble call, because parsing an
                // empty string, or a "." alone, throws.
                if (final_amount.isEmpty() || final_amount.equals(".")) {
                    displayMessage.displaySnackBarLong(rlRoot,"Enter points");
                    return;
                }
                // The global limit is checked only when no user limit is set. For example, with a
                // user limit of 0 and withdraw_limit 1000, an entry of 1500 shows "maximum
                // withdraw points 1000.0"; with a user limit of 500, an entry of 700 fails the
                // next check and shows 500.0 instead.
                if (user_withdraw_limit != 0.0 || Double.parseDouble(final_amount) <= withdraw_limit){
                    if (user_withdraw_limit == 0.0 || Double.parseDouble(final_amount) <= user_withdraw_limit){
                        // An empty commission_min means the withdraw data did not load, so the
                        // user is asked to refresh the page.
                        if (!commission_min.equalsIgnoreCase("")) {
                            // commission_balance is the string last stored by updateBalance.
                            if (Double.parseDouble(commission_balance) > 0.0) {
                                if (!final_amount.isEmpty()) {
                                    if (Double.parseDouble(final_amount) > 0.0) {
                                        // For example, with commission_min "100", an entry of 50
                                        // is refused with the minimum message.
                                        if (Double.parseDouble(final_amount) >= Double.parseDouble(commission_min)){
                                            // The balance must cover the amount: with a balance of
                                            // 80, an entry of 100 is refused.
                                            if (Double.parseDouble(commission_balance) >= Double.parseDouble(final_amount)){
                                                withdrawalRequest();
                                            }
                                            else {
                                                displayMessage.displaySnackBarLong(rlRoot,"Your commission is less than entered withdraw points.");
                                            }
                                        }
                                        else {
                                            displayMessage.displaySnackBarLong(rlRoot,"Minimum withdraw commission should be "+commission_min);
                                        }
                                    }
                                    else{
                                        displayMessage.displaySnackBarLong(rlRoot,"Enter points should be greater than 0");
                                    }
                                }
                                else{
                                    displayMessage.displaySnackBarLong(rlRoot,"Enter points");
                                }
                            }
                            else {
                                displayMessage.displaySnackBarLong(rlRoot,"Your commission is 0");
                            }
                        }
                        else {
                            displayMessage.displaySnackBarLong(rlRoot,"Some Error Found. Please Refresh Page");
                        }
                    }
                    else
                        displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + user_withdraw_limit);
                }
                else
                    displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + withdraw_limit);
            }
        });

        txtCommision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false refreshes only the balances; the limits and the cooldown are not
                // reloaded.
                updateBalance(false);
            }
        });
    }

    /**
     * Toggles playback. While the clip plays the icon shows ic_audio_off, and while it is paused
     * or finished it shows ic_audio. The first call builds and prepares the player from
     * voice_file.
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
            }
            else{
                // The completion listener captures this uri, so it can reload the same file later.
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // When the clip ends, the player is reset and prepared again on the same file. The
                // next tap then takes the start() branch and replays the clip from the beginning
                // without building a new player. A failure there is rethrown as a
                // RuntimeException.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(getApplicationContext(), uri);
                            mediaPlayer.prepare();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        }catch (IOException e ){
            // a file that can't be prepared is reported, and the next tap builds a new player
            mediaPlayer.release();
            mediaPlayer = null;
            displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
        }
    }

    @Override
    protected void onStop() {
        // The player is released when the screen is no longer visible, but voice_file is kept, so
        // the next tap builds a new player from the local file without downloading again.
        super.onStop();
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the cooldown would otherwise go on ticking, and reload the balance for a closed screen
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Loads the wallet, commission and win balances. When is_data is true it then chains to
     * getMinimumAmount.
     */
    private void updateBalance(boolean is_data) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://points-app.example/api5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")){
                        video = jsonObject.getString("withdraw_video");
                        String message = jsonObject.getString("withdraw_message");
                        // The description block is shown only if there is a video or a message; an
                        // empty part is hidden inside it.
                        if (!video.equals("") || !message.equals("")){
                            if (video.equals(""))
                                txtVideo.setVisibility(View.GONE);
                            if (message.equals(""))
                                wvMessage.setVisibility(View.GONE);
                            else
                                wvMessage.loadDataWithBaseURL(null, "<html><body><MARQUEE direction=\"left\">" + message +"</MARQUEE></body></html>",
                                        "text/html", "utf-8", null);
                            llDescription.setVisibility(View.VISIBLE);
                        }
                        wallet_balance = jsonObject.getString("wallet");
                        commission_balance = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        // The balances are written to the session as well as shown on screen.
                        sessionManager.updateUserAmount(wallet_balance, commission_balance, win_amount);
                        txtCommision.setText(commission_balance+" Points");
                        if (is_data){
                            getMinimumAmount();
                        }
                    }
                    else
                        sessionManager.logoutUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dismiss call sits after the catch, so the dialog closes even when a key is
                // missing or the JSON does not parse.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    /**
     * Loads the clip path, the minimum amount, the cooldown length and both limits, then decides
     * between the request button and the countdown.
     */
    private void getMinimumAmount() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://points-app.example/api5/getWithdrawData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty voice_url_com leaves any earlier voice_url and voice_name as they
                    // were.
                    if (!jsonObject.getString("voice_url_com").equals("")){
                        voice_url = jsonObject.getString("voice_url_com");
                        // For example, "a/b/clip.mp3" gives "clip.mp3". A path with fewer than
                        // three segments throws, and the catch below then skips every later field.
                        voice_name = voice_url.split("/")[2];
                    }
                    commission_min = jsonObject.getString("commission_min");
                    txtWithdrawText.setText(jsonObject.getString("withdraw_text"));
                    txtWithdrawMsg.setText("Minimum Withdraw from commission should be "+commission_min+"\nWithdrawal one commission points per day");

                    // A value that does not parse jumps to the catch, so the later limits and the
                    // cooldown decision are skipped.
                    withdraw_time = Long.parseLong(jsonObject.getString("withdraw_time"));
                    user_withdraw_limit = Double.parseDouble(jsonObject.getString("user_withdraw_limit"));
                    withdraw_limit = Double.parseDouble(jsonObject.getString("withdraw_limit"));

                    // An empty stored request time means no cooldown is running.
                    if (sessionManager.getUserDetails().get("time_withdraw_com_request").equals("")){
                        btnRemainTime.setVisibility(View.GONE);
                        btnRequestMoney.setVisibility(View.VISIBLE);
                    }
                    else{
                        updateRemainTime();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    /**
     * Adds the preset to the parsed field value and writes it back as a double string. For
     * example, "50.0" plus 100 becomes "150.0", and an empty field becomes "100.0".
     */
    private void addAmount(double select_amount) {
        String enteramount = etAmount.getText().toString();
        if (!enteramount.isEmpty()){
            enter_amount = Double.parseDouble(enteramount);
            enter_amount = enter_amount + select_amount;
        }
        else{
            enter_amount = select_amount;
        }
        etAmount.setText(String.valueOf(enter_amount));
    }

    /**
     * Posts the amount together with the commission and win balances from the last updateBalance
     * call.
     */
    private void withdrawalRequest() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", final_amount);
        params.put("statementid", statementid);
        params.put("avail_commission", String.valueOf(commission_balance));
        params.put("avail_win", String.valueOf(win_amount));
        new VolleyApi(context, "https://points-app.example/api5/saveWithdrawalMoneyRequestCommNew/", params,
                new VolleyResultListner() {
                    @Override
                    public void Success(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");

                            // The server answers with a code: 1 means accepted, -1 rejected, -2
                            // unverified, -3 logout and -4 still in cooldown; any other code shows
                            // a generic toast.
                            if (result.equals("1")) {
                                displayMessage.displayToastLong(context,"Successfully send request");
                                // The current time is stored as the request time, so the next
                                // visit to this screen starts the countdown.
                                sessionManager.updateRequestComWithdrawTime(dateTimeformat.format(new Date()));
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                            }
                            else if (result.equals("-1")) {
                                displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                            }
                           else if (result.equals("-2")) {
                                displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                            }
                           else if (result.equals("-3")) {
                                sessionManager.logoutUser();
                            }
                           else if (result.equals("-4")) {
                                // -4 repeats the cooldown length that getMinimumAmount loaded.
                                displayMessage.displaySnackBarLong(rlRoot, "You will request after complete "+withdraw_time+" hours.");
                            }
                            else
                                displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void Error(String error) {
                        progressDialog.dismiss();
                        displayMessage.displaySnackBarLong(rlRoot, error);
                    }
                }).getResponse();

    }

    /**
     * Compares the stored request time plus withdraw_time hours with the current time, and either
     * counts down the gap or clears the stored time.
     */
    private void updateRemainTime(){
        String request_time = sessionManager.getUserDetails().get("time_withdraw_com_request");
        Date request_date_time = null;
        try {
            request_date_time = dateTimeformat.parse(request_time);
            // The current time goes through the format and back so that, like the stored time, it
            // has no milliseconds.
            Date current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            // For example, with a request stored at 08:00:00 and withdraw_time 24, the next
            // allowed time is 08:00:00 one day later; at 20:00:00 the gap is 43,200,000 ms.
            long next_time = request_date_time.getTime() + (withdraw_time * 60 * 60 * 1000);
            long current_time = current_date_time.getTime();
            if (current_time < next_time){
                btnRemainTime.setVisibility(View.VISIBLE);
                // The timer ticks once per second over the remaining gap.
                countDownTimer = new CountDownTimer((next_time - current_time),1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The hours are the total count and the minutes and seconds are the
                        // remainders: 3,723,000 ms shows 01:02:03, and 30 hours shows 30:00:00.
                        String remain_time = String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        btnRemainTime.setText("You will send request after "+remain_time);
                    }
                    @Override
                    public void onFinish() {
                        // Clearing the stored time makes the reload below find no cooldown and
                        // show the request button.
                        sessionManager.updateRequestComWithdrawTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }
                }.start();
            }
            else{
                // The cooldown has already passed, so the same reset as onFinish runs at once.
                sessionManager.updateRequestComWithdrawTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }
        } catch (ParseException e) {
            // A stored time that does not parse leaves both buttons as they are.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
