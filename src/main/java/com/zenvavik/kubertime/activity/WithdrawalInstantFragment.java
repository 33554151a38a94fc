/*
 * Runs an instant-withdrawal screen where the user turns win points into a payout request to a
 * bank account. On creation, updateBalance loads the balances and, when asked to, chains to
 * getMinimumAmount, which loads the limits, the voice clip path, the linked account and the
 * cooldown state. These fields gate the request button's checks before withdrawalRequest posts
 * them. A successful request stores its time in SessionManager, and updateRemainTime later counts
 * withdraw_time hours from it before reloading. A voice clip is fetched by DownloadManager into
 * app-specific storage, polled on a worker thread and played through one shared MediaPlayer.
 */
package com.zenvavik.kubertime.activity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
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

public class WithdrawalInstantFragment extends Fragment {

    Context context;
    View view;

    RelativeLayout rlRoot;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    /**
     * One pattern both writes the request time into the session and parses it back in
     * updateRemainTime, so changing it would make stored times unreadable; ParseException is
     * caught there and no countdown starts. Locale.ENGLISH keeps the digits independent of the
     * device language.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    // Voice
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    /**
     * voice_url and voice_name are set by getMinimumAmount. voice_file holds the local path once
     * the clip has been found on disk or downloaded, and an empty value means it is not yet known.
     */
    String voice_url = "", voice_name = "", voice_file = "";
    /**
     * The player is null until the first play. After that it is reused for pause and resume until
     * onStop releases it and sets it back to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * This field is set only when updateRemainTime starts a countdown.
     */
    CountDownTimer countDownTimer;

    LinearLayout llDescription;

    // Video Message
    String video;
    WebView wvMessage;
    AppCompatTextView txtVideo;

    // amount detail
    AppCompatTextView txtWithdrawText, txtWinAmount;
    /**
     * These hold the server's text as received. win_amount is parsed in the request checks.
     * final_amount is the text in etAmount at the moment of the tap and is sent unchanged as
     * "amount".
     */
    String wallet_balance, commission_balance, win_amount, final_amount = "0";
    /**
     * The limits stay 0.0 until getMinimumAmount parses them, and the request handler reads any
     * zero as "not loaded yet".
     */
    double enter_amount = 0, min_amount = 0.0, max_amount = 0.0, win_min_available = 0.0;
    /**
     * The cooldown length in hours after a request, used by updateRemainTime and in the "-4" reply
     * message.
     */
    long withdraw_time = 0;
    AppCompatEditText etAmount;
    AppCompatButton btn50, btn100, btn200, btn500, btnRequestMoney, btnRemainTime;

    // account detail
    AppCompatButton btnAddBankAccount;
    AppCompatTextView txtChangeBankAccount, txtAccountHolderName, txtAccountNumber, txtIFSCCode;
    /**
     * These are filled from getInstantData only when there is no cooldown and isActive is "1", or
     * from the result of the accounts screen.
     */
    String acc_id, accHolderName, accNumber, ifsccode;
    RelativeLayout rlBankAccount;

    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_withdrawal_instant, container, false);

        context = getContext();
        // One dialog is shared by all three network calls, and each call shows it and dismisses it
        // on success or on error.
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = view.findViewById(R.id.rlRoot);

        // Voice Message
        imgVoice = view.findViewById(R.id.imgVoice);
        pbVoice = view.findViewById(R.id.pbVoice);
        // A tap swaps the icon for the spinner and then takes one of three paths. A known
        // voice_file is played at once, a file with the same name already on disk is used, and
        // anything else starts a download.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                // An empty voice_file means the clip has not been resolved since this view was
                // created.
                if (voice_file.equals("")) {
                    // The folder is scanned for a file named voice_name, so a clip downloaded on
                    // an earlier visit plays without any network access.
                    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    File[] list = file.listFiles();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].getName().equals(voice_name)) {
                                voice_file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + list[i].getName();
                                break;
                            }
                        }
                    }

                    // If voice_url is empty, nothing is downloaded or played, and the icon comes
                    // back.
                    if (voice_file.equals("")) {
                        if (!voice_url.equals("")) {
                            final String direct_path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File direct = new File(direct_path);

                            // mkdirs creates the target folder before DownloadManager writes into
                            // it.
                            if (!direct.exists()) {
                                direct.mkdirs();
                            }

                            final File destinationFile = new File(direct_path + "/" + voice_name);

                            // voice_url is a path relative to the server host. The full URL is
                            // built here.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://points.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            // The download is hidden from the Downloads app and raises no
                            // notification.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The destination is the same folder the scan above searches, so later
                            // taps find the file by name.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", destinationFile.getName());

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // downloadId identifies this download in each status query on the
                            // worker thread.
                            final long downloadId = downloadManager.enqueue(request);

                            // Poll the download until it completes, then play it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each pass reads the current status for downloadId. Pending
                                    // and running states just loop again.
                                    boolean downloading = true;
                                    // The loop checks again without any pause and stops on
                                    // STATUS_SUCCESSFUL or STATUS_FAILED.
                                    while (downloading) {
                                        DownloadManager.Query query = new DownloadManager.Query();
                                        query.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(query);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // Setting voice_file sends later taps straight to
                                            // runAudio.
                                            voice_file = direct_path + "/" + voice_name;
                                            // context is kept from onCreateView: getActivity()
                                            // is null once the fragment has been detached.
                                            ((Activity) context).runOnUiThread(new Runnable() {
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
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pbVoice.setVisibility(View.GONE);
                                                    imgVoice.setVisibility(View.VISIBLE);
                                                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                                                }
                                            });
                                        }
                                        // The cursor is closed on every pass, including the last
                                        // one.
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
                        // The file was found on disk by name, so it plays without downloading.
                        runAudio();
                    }
                } else {
                    // When the clip is already resolved, runAudio toggles between pause and play.
                    runAudio();
                }

            }
        });

        llDescription = view.findViewById(R.id.llDescription);
        wvMessage = view.findViewById(R.id.wvMessage);

        // Video Message
        txtVideo = view.findViewById(R.id.txtVideo);
        // The video URL comes from the latest updateBalance response.
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url", video);
                context.startActivity(intent);
            }
        });

        // amount detail
        txtWithdrawText = view.findViewById(R.id.txtWithdrawText);
        txtWinAmount = view.findViewById(R.id.txtWinAmount);
        etAmount = view.findViewById(R.id.etAmount);
        btn50 = view.findViewById(R.id.btn50);
        btn100 = view.findViewById(R.id.btn100);
        btn200 = view.findViewById(R.id.btn200);
        btn500 = view.findViewById(R.id.btn500);
        btnRemainTime = view.findViewById(R.id.btnRemainTime);
        btnRequestMoney = view.findViewById(R.id.btnRequestMoney);

        // account detail
        rlBankAccount = view.findViewById(R.id.rlBankAccount);
        txtChangeBankAccount = view.findViewById(R.id.txtChangeBankAccount);
        txtAccountHolderName = view.findViewById(R.id.txtAccountHolderName);
        txtAccountNumber = view.findViewById(R.id.txtAccountNumber);
        txtIFSCCode = view.findViewById(R.id.txtIFSCCode);
        btnAddBankAccount = view.findViewById(R.id.btnAddBankAccount);

        // With true, a successful balance load chains to getMinimumAmount. Until that reply
        // arrives the limits are zero, so the request button answers "Something went wrong.".
        updateBalance(true);

        // Each preset button adds its amount to whatever is already typed, through addAmount.
        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(50);
            }
        });

        btn100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(100);
            }
        });

        btn200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(200);
            }
        });

        btn500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(500);
            }
        });

        // The checks run in a fixed order, and only the first one that fails shows its message.
        btnRequestMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(getActivity());

                // The text is stored in the field so withdrawalRequest can send it as typed.
                final_amount = etAmount.getText().toString();

                // All three limits are positive only after getMinimumAmount has parsed them. That
                // call runs only after updateBalance has set win_amount.
                if (min_amount > 0.0 && max_amount > 0.0 && win_min_available > 0.0) {

                    // A "." alone is the one text the decimal field takes that Double.parseDouble
                    // can't read; it counts as no points.
                    if (!final_amount.isEmpty() && !final_amount.equals(".")) {
                        if (Double.parseDouble(final_amount) > 0) {

                            if (Double.parseDouble(win_amount) > 0) {

                                if (Double.parseDouble(win_amount) > win_min_available) {

                                    // The withdrawable part is the win amount minus the amount
                                    // that must stay. For example, with win 1000 and
                                    // win_min_available 100, at most 900 can be requested;
                                    // entering 950 fails here and the message shows 900.0.
                                    if (Double.parseDouble(final_amount) <= (Double.parseDouble(win_amount) - win_min_available)) {

                                        // The min and max checks run only after the amount fits
                                        // inside the withdrawable part.
                                        if (Double.parseDouble(final_amount) >= min_amount) {

                                            if (Double.parseDouble(final_amount) <= max_amount) {

                                                if (Double.parseDouble(final_amount) <= Double.parseDouble(win_amount)) {

                                                    // A request is sent only when an account holder name
                                                    // is present.
                                                    if (!accHolderName.equals("")) {
                                                        withdrawalRequest();
                                                    } else {
                                                        displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                    }

                                                } else {
                                                    displayMessage.displaySnackBarLong(rlRoot, "Enter points should be less than win points");
                                                }

                                            } else {
                                                displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + max_amount);
                                            }

                                        } else {
                                            displayMessage.displaySnackBarLong(rlRoot, "You can minimum withdraw points " + min_amount);
                                        }

                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Entered withdraw points is less than or equals to " + (Double.parseDouble(win_amount) - win_min_available));
                                    }

                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Minimum win points should be greater than " + win_min_available);
                                }

                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Your win is 0");
                            }

                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Enter points should be greater than 0");
                        }
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Enter points");
                    }

                } else {
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
            }
        });

        // Tapping the win figure refreshes the balances without reloading limits or the account.
        txtWinAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(false);
            }
        });

        // This opens the accounts list with the current acc_id. The chosen account comes back
        // through onActivityResult under request code 1300.
        btnAddBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("add_type", "1");
                intent.putExtra("accountid", acc_id);
                startActivityForResult(intent, 1300);
            }
        });

        // This opens the same accounts screen with the same extras as the add button.
        txtChangeBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("add_type", "1");
                intent.putExtra("accountid", acc_id);
                startActivityForResult(intent, 1300);
            }
        });

        return view;
    }

    /**
     * Plays or toggles the voice clip. The icon is restored first, because every caller arrives
     * with the spinner showing. With an existing player, the call pauses it or resumes it and
     * swaps the icon; ic_audio_off is shown while sound plays. Without one, it builds a player on
     * voice_file.
     */
    private void runAudio() {

        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    imgVoice.setImageDrawable(context.getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(context.getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                // Preparing is synchronous and reads the file on the UI thread. An IOException is
                // reported below.
                Uri uri = Uri.fromFile(new File(voice_file));

                mediaPlayer = new MediaPlayer();

                // When playback ends, the player is reset and prepared again on the same uri.
                // mediaPlayer stays non-null, so the next tap takes the toggle branch and start()
                // plays from the beginning. A failure while preparing again is rethrown as a
                // RuntimeException.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgVoice.setImageDrawable(context.getDrawable(R.drawable.ic_audio));

                        mp.stop();
                        mp.reset();

                        try {
                            mp.setDataSource(getActivity().getApplicationContext(), uri);
                            mp.prepare();
                        }  catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });

                mediaPlayer.setDataSource(getActivity().getApplicationContext(), uri);
                // prepare must finish before start, and both calls run here on the UI thread.
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(context.getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        } catch (IOException e) {
            // a file that can't be prepared is reported, and the next tap builds a new player
            mediaPlayer.release();
            mediaPlayer = null;
            displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
        }
    }

    /**
     * The player is released whenever the screen stops. The next tap then finds mediaPlayer null
     * and builds a fresh one from voice_file.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the cooldown would otherwise go on ticking, and reload the balance for a closed screen
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Posts an empty map to fetch the current balances. On result "1" it fills the video and
     * message, the three balances and the win label. Any other result logs the user out. When
     * is_data is true it chains to getMinimumAmount. A JSONException is only printed, and the
     * dialog is dismissed either way.
     */
    private void updateBalance(final boolean is_data) {

        progressDialog.show();

        HashMap<String, String> hashMap = new HashMap<>();

        new VolleyApi(context, "https://points.example/user5/updateAmounts/", hashMap, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("result").equals("1")) {

                        // Video Message
                        video = jsonObject.getString("inswtd_video");
                        final String message = jsonObject.getString("inswtd_message");
                        // The description block is shown only if a video or a message is present,
                        // and inside it each part is hidden when its own value is empty.
                        if (!video.equals("") || !message.equals("")) {
                            if (video.equals("")) {
                                txtVideo.setVisibility(View.GONE);
                            }

                            if (message.equals("")) {
                                wvMessage.setVisibility(View.GONE);
                            } else {
                                // The message is wrapped in a MARQUEE so it scrolls left inside
                                // the WebView, and it is inserted into the HTML as received.
                                wvMessage.loadDataWithBaseURL(null, "<html><body>" +
                                        "<MARQUEE direction=\"left\">" + message + "</MARQUEE>" +
                                        "</body></html>", "text/html", "utf-8", null);
                            }

                            llDescription.setVisibility(View.VISIBLE);
                        }

                        wallet_balance = jsonObject.getString("wallet");
                        commission_balance = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        // update user amount
                        sessionManager.updateUserAmount(wallet_balance, commission_balance, win_amount);

                        txtWinAmount.setText(win_amount + " Points");

                        // A refresh from a tap or from onActivityResult passes false, so the
                        // limits and the account are not fetched again.
                        if (is_data) {
                            getMinimumAmount();
                        }
                    } else {
                        // logout
                        sessionManager.logoutUser();
                    }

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
     * Loads the withdrawal limits, the voice clip, the cooldown length and the linked account. No
     * "result" field is checked. Any exception, such as a number that fails to parse, is caught
     * and printed, and fields not yet reached keep their earlier values.
     */
    private void getMinimumAmount() {

        progressDialog.show();

        HashMap<String, String> hashMap = new HashMap<>();

        new VolleyApi(context, "https://points.example/user5/getInstantData/", hashMap, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (!jsonObject.getString("voice_url_win").equals("")) {
                        voice_url = jsonObject.getString("voice_url_win");
                        // voice_name is the third "/" segment of the path. For example,
                        // "a/b/clip.mp3" gives "clip.mp3", which is the name the voice tap
                        // searches for and saves under.
                        voice_name = voice_url.split("/")[2];
                    }

                    min_amount = Double.parseDouble(jsonObject.getString("min_amount"));
                    max_amount = Double.parseDouble(jsonObject.getString("max_amount"));
                    win_min_available = Double.parseDouble(jsonObject.getString("win_min_available"));
                    withdraw_time = Long.parseLong(jsonObject.getString("withdraw_time"));

                    txtWithdrawText.setText(jsonObject.getString("withdraw_text"));

                    // An empty stored request time means no cooldown, so the account is loaded.
                    // Otherwise the countdown runs, and when it ends it clears the time and calls
                    // updateBalance(true), which comes back here and takes this branch.
                    String time_withdraw_request = sessionManager.getUserDetails().get("time_withdraw_request");
                    if (time_withdraw_request.equals("")) {

                        // The account fields are set only when isActive is "1"; otherwise they
                        // keep their earlier values.
                        if (jsonObject.getString("isActive").equals("1")) {

                            acc_id = jsonObject.getString("acc_id");
                            accHolderName = jsonObject.getString("acc_holder_name");
                            accNumber = jsonObject.getString("acc_number");
                            ifsccode = jsonObject.getString("ifsc_code");

                            setAccounts();
                        }

                    } else {
                        updateRemainTime();
                    }

                } catch (Exception e) {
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
     * Shows the account card and the request button when a holder name is present, and otherwise
     * shows only the add-account button.
     */
    private void setAccounts() {
        txtAccountHolderName.setText(accHolderName);
        txtAccountNumber.setText(accNumber);
        txtIFSCCode.setText(ifsccode);

        if (accHolderName.equals("")) {
            rlBankAccount.setVisibility(View.GONE);
            btnAddBankAccount.setVisibility(View.VISIBLE);
            btnRequestMoney.setVisibility(View.GONE);
        } else {
            rlBankAccount.setVisibility(View.VISIBLE);
            btnAddBankAccount.setVisibility(View.GONE);
            btnRequestMoney.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a preset to the typed amount. For example, "50" plus 100 gives 150.0, and an empty
     * field gives the preset alone. The field then shows text such as "150.0", which is what a
     * request sends.
     */
    private void addAmount(double select_amount) {
        String enteramount = etAmount.getText().toString();
        if (!enteramount.isEmpty()) {
            enter_amount = Double.parseDouble(enteramount);
            enter_amount = enter_amount + select_amount;
        } else {
            enter_amount = select_amount;
        }
        etAmount.setText(String.valueOf(enter_amount));
    }

    /**
     * Sends the typed amount, the current commission and win balances, and the chosen account,
     * with accounttype "0". The reply's result code chooses the message.
     */
    private void withdrawalRequest() {

        progressDialog.show();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("amount", final_amount);
        hashMap.put("avail_commission", String.valueOf(commission_balance));
        hashMap.put("avail_win", String.valueOf(win_amount));
        hashMap.put("accounttype", "0");
        hashMap.put("accountid", acc_id);
        hashMap.put("acc_holder_name", accHolderName);
        hashMap.put("acc_number", accNumber);
        hashMap.put("ifsc_code", ifsccode);

        new VolleyApi(context, "https://points.example/user5/saveWithdrawalMoneyRequestInst/", hashMap, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String getResult = jsonObject.getString("result");
                    // Only "1" counts as accepted. "-3" logs out, and any other code shows its
                    // message while the user stays on the screen.
                    if (getResult.equals("1")) {

                        displayMessage.displayToastLong(context, "Successfully send request");

                        // The stored time starts the cooldown that updateRemainTime counts from on
                        // the next load.
                        sessionManager.updateRequestWithdrawTime(dateTimeformat.format(new Date()));

                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (getResult.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (getResult.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (getResult.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + withdraw_time + " hours.");
                    } else if (getResult.equals("-5")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Instant withdraw is not active at this time.");
                    } else if (getResult.equals("-6")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You can minimum withdraw points " + min_amount);
                    } else if (getResult.equals("-7")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + max_amount);
                    } else if (getResult.equals("-8")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Update your email id and address in my profile section");
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    }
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
     * Counts down from the stored request time plus withdraw_time hours. If that moment has
     * already passed, it clears the stored time and reloads instead.
     */
    private void updateRemainTime() {

        String time_withdraw_request = sessionManager.getUserDetails().get("time_withdraw_request");

        try {
            Date request_date_time = dateTimeformat.parse(time_withdraw_request);
            // The current time is formatted and parsed back, which drops milliseconds, so both
            // times are in whole seconds.
            Date current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));

            // Hours are turned into milliseconds. For example, 24 hours adds 86,400,000. A request
            // stored 2 hours ago with withdraw_time 24 leaves about 22 hours to count down.
            long request_timing = request_date_time.getTime() + (withdraw_time * 60 * 60 * 1000);
            long current_timing = current_date_time.getTime();

            if (current_timing < request_timing) {

                btnRemainTime.setVisibility(View.VISIBLE);
                // The timer runs for the remaining milliseconds and ticks once a second. It is kept
                // in a field, so onDestroyView cancels it when the view goes away.
                countDownTimer = new CountDownTimer((request_timing - current_timing), 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Shows hours, then the minutes and seconds left after removing the whole
                        // units above them. For example, 3,725,000 ms gives 01:02:05. Hours are
                        // not capped at 24.
                        String remain_time = String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                        btnRemainTime.setText("You will send request after " + remain_time);
                    }

                    public void onFinish() {
                        // The stored time is cleared first, so the reload that follows takes the
                        // no-cooldown branch and loads the account.
                        sessionManager.updateRequestWithdrawTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }
                }.start();

            } else {
                // The cooldown has already expired, so the same cleanup as onFinish runs at once.
                sessionManager.updateRequestWithdrawTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }

        } catch (ParseException e) {
            // If the stored time can't be parsed, no countdown starts and no account is loaded.
            e.printStackTrace();
        }
    }

    /**
     * Takes the account chosen on the accounts screen, refreshes only the balances with false, and
     * shows the account through setAccounts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1300 && resultCode == Activity.RESULT_OK) {
            acc_id = data.getStringExtra("acc_id");
            accHolderName = data.getStringExtra("acc_holder_name");
            accNumber = data.getStringExtra("acc_number");
            ifsccode = data.getStringExtra("ifsc_code");

            updateBalance(false);

            setAccounts();
        }
    }
}
