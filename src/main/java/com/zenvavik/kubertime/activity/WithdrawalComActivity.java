/*
 * Runs the screen where a user withdraws points from their commission balance to a chosen payment
 * method. On open, updateBalance fetches balances and then calls getMinimumAmount, which reads
 * limits, the voice-clip path and the payment methods. If the session holds a last-request time,
 * updateRemainTime runs a cooldown instead of building the method list. The request button checks
 * the typed amount against those loaded limits and the selected method, then withdrawalRequest
 * posts it and stores the send time, which starts the next cooldown. Linked bank and wallet
 * accounts come from the server and can be swapped through MyAccountsListActivity results, and a
 * voice clip is downloaded once into app storage and toggled with a single player.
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
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server values as fields that the listeners read later, so validation and the request
 * only have what updateBalance and getMinimumAmount have filled in by the time of the tap.
 */
public class WithdrawalComActivity extends BaseActivity {
    RelativeLayout rlRoot;
    WebView wvMessage;
    LinearLayout llDescription;
    AppCompatTextView txtVideo,txtWithdrawText,txtCommision,txtWithdrawMsg;

    AppCompatButton btn50, btn100, btn200, btn500;
    AppCompatButton btnRequestMoney;

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    AppCompatEditText etAmount, etWalletId;
    AppCompatTextView txtChangeBankAccount, txtChangePaytmWalletId;
    RadioGroup rgPaymentType;
    LinearLayout llInfoPaytmWalletId, llInfoBankAccount;

    /**
     * Balances as strings from updateAmounts; commission_balance is parsed with Double.parseDouble
     * during validation and sent back as avail_commission.
     */
    String wallet_balance, commission_balance, win_amount;
    AppCompatButton btnRemainTime;

    /**
     * acc_id and the bank fields are filled from getWithdrawData and replaced by onActivityResult
     * with request code 1100.
     */
    String acc_id;
    AppCompatTextView txtPaytmWalletId, txtAccountHolderName, txtAccountNumber, txtIFSCCode;
    AppCompatButton btnAddBankAccount;
    AppCompatButton btnAddPaytmWalletId;
    RelativeLayout rlPaytmWalletId, rlBankAccount;
    /**
     * An empty paytmWalletId or accHolderName means no account of that kind is linked. Both
     * setAccounts and the request check test for this.
     */
    String paytm_id, paytmWalletId, accHolderName, accNumber, ifsccode;

    /**
     * final_amount holds the amount text as typed and is sent as is. payment_type is the checked
     * radio id as text, and it stays empty until a method is chosen, which the request check
     * reports.
     */
    String final_amount = "0", payment_type = "";
    String walletid;
    /**
     * limit_amount is the minimum of the selected method, read back from its button text.
     * enter_amount is the running total built by the quick-add buttons.
     */
    double enter_amount = 0, limit_amount = 0;

    /**
     * withdraw_time is the cooldown in hours after a sent request. A user_withdraw_limit of 0
     * means there is no per-user cap, and then the general withdraw_limit bounds the amount.
     */
    long withdraw_time = 0;
    double user_withdraw_limit = 0, withdraw_limit = 0;

    /**
     * statementid is sent unchanged with each request. commission_min stays empty until
     * getWithdrawData answers, and the request check refuses to go on while it is empty.
     */
    String statementid = "4", commission_min = "";

    String video;

    //Audio
    MediaPlayer mediaPlayer;
    CountDownTimer countDownTimer;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    /**
     * voice_url is the server-relative clip path and voice_name its file name. voice_file is the
     * local path once the clip is found or downloaded; while it is empty the clip is not yet
     * local.
     */
    String voice_name = "", voice_file = "", voice_url = "";

    /**
     * One format serves both storing the request time in the session and parsing it back, so both
     * sides agree. Its whole-second resolution is what the cooldown arithmetic works in.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_com);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Withdrawal");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = WithdrawalComActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(WithdrawalComActivity.this);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        //Voice
        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        // A tap hides the icon behind a spinner. It plays at once if voice_file is known, else it
        // looks for an earlier download in the FileA folder, else it downloads the clip. Each
        // finished path shows the icon again.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                if (voice_file.equals("")) {
                    // listFiles gives null when the folder does not exist yet, hence the null
                    // check below.
                    File[] files = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA").listFiles();

                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            // A file whose name equals voice_name is taken as the clip from an
                            // earlier download, so it is not fetched twice.
                            if (files[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + files[i].getName();
                                break;
                            }
                        }
                    }


                    if (voice_file.equals("")) {

                        // With no voice_url from the server there is nothing to fetch, and the
                        // icon comes back.
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            // mkdirs creates the FileA folder so the downloaded file lands where
                            // the lookup above searches.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            File audio_file = new File(directory_name + "/" + voice_name);

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://app.example/" + voice_url));
                            // The download is hidden from the downloads list and from
                            // notifications, and it goes into the same app-specific FileA folder
                            // that the lookup scans.
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/" + "FileA", audio_file.getName());
                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // enqueue returns the id that the polling thread filters its queries
                            // on.
                            long downloadId = downloadManager.enqueue(request);

                            // Poll the download until it succeeds, then play it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean downloading = true;
                                    // This loop exits on STATUS_SUCCESSFUL or STATUS_FAILED, and
                                    // queries without pause until then.
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        // a download that was removed leaves no row, and counts as failed
                                        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;

                                            // Set on this worker thread before posting to the UI
                                            // thread, so runAudio reads the finished path.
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
                                        // Each round's cursor is closed before the next query
                                        // opens a new one.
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
                        // An earlier download was found in the folder, so it plays without
                        // fetching.
                        runAudio();
                    }
                } else {
                    // voice_file is already known from a prior tap, so the tap toggles playback.
                    runAudio();
                }
            }
        });

        llDescription = findViewById(R.id.llDescription);
        wvMessage = findViewById(R.id.wvMessage);

        txtVideo = findViewById(R.id.txtVideo);
        // Passes whatever video holds at tap time; updateBalance sets it from the withdraw_video
        // field.
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url", video);
                context.startActivity(intent);
            }
        });

        txtWithdrawMsg = findViewById(R.id.txtWithdrawMsg);
        txtWithdrawText = findViewById(R.id.txtWithdrawText);
        txtCommision = findViewById(R.id.txtCommision);


        etAmount = findViewById(R.id.etAmount);
        etWalletId = findViewById(R.id.etWalletId);
        llInfoPaytmWalletId = findViewById(R.id.llInfoPaytmWalletId);
        llInfoBankAccount = findViewById(R.id.llInfoBankAccount);


        rlPaytmWalletId = findViewById(R.id.rlPaytmWalletId);
        txtChangePaytmWalletId = findViewById(R.id.txtChangePaytmWalletId);
        txtPaytmWalletId = findViewById(R.id.txtPaytmWalletId);
        btnAddPaytmWalletId = findViewById(R.id.btnAddPaytmWalletId);

        rlBankAccount = findViewById(R.id.rlBankAccount);
        txtChangeBankAccount = findViewById(R.id.txtChangeBankAccount);

        txtAccountHolderName = findViewById(R.id.txtAccountHolderName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnAddBankAccount = findViewById(R.id.btnAddBankAccount);

        btn50 = findViewById(R.id.btn50);
        btn100 = findViewById(R.id.btn100);
        btn200 = findViewById(R.id.btn200);
        btn500 = findViewById(R.id.btn500);

        rgPaymentType = findViewById(R.id.rgPaymentType);

        btnRequestMoney = findViewById(R.id.btnRequestMoney);
        btnRemainTime = findViewById(R.id.btnRemainTime);


        // Loads the balances, and with true then calls getMinimumAmount, which builds the payment
        // methods or starts the cooldown.
        updateBalance(true);

        // Each quick-add button adds to whatever amount is already typed; see addAmount.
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


        rgPaymentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the server id set on the button in getMinimumAmount, so the 6 and 9
                // below are server method ids.
                AppCompatRadioButton arb = group.findViewById(checkedId);
                // The button text is built as "<payment_type> (Minimum Points <limit>" with no
                // closing bracket, so splitting on that marker gives parts[0] as the method name and
                // parts[1] as the bare number. Example: "Bank (Minimum Points 500" gives parts[1] =
                // "500".
                String[] parts = arb.getText().toString().split(" \\(Minimum Points ");

                limit_amount = Double.parseDouble(parts[1]);

                // Kept as text because it is compared with "6" and "9" and sent as the
                // payment_type parameter.
                payment_type = String.valueOf(checkedId);

                if (checkedId == 6) {
                    //Paytm Wallet ID
                    llInfoPaytmWalletId.setVisibility(View.VISIBLE);
                    llInfoBankAccount.setVisibility(View.GONE);
                    etWalletId.setVisibility(View.GONE);

                } else if (checkedId == 9) {
                    //Bank Account
                    llInfoPaytmWalletId.setVisibility(View.GONE);
                    llInfoBankAccount.setVisibility(View.VISIBLE);
                    etWalletId.setVisibility(View.GONE);

                } else {
                    llInfoPaytmWalletId.setVisibility(View.GONE);
                    llInfoBankAccount.setVisibility(View.GONE);
                    // Any other method needs a typed wallet id, and the hint names the method from
                    // parts[0].
                    etWalletId.setVisibility(View.VISIBLE);
                    etWalletId.setHint("Enter " + parts[0] + " Wallet ID");

                }

                // The request button appears only once a method has been checked.
                btnRequestMoney.setVisibility(View.VISIBLE);
            }
        });


        statementid = "4";
        btnRequestMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HideKeyboard(WithdrawalComActivity.this);

                final_amount = etAmount.getText().toString();
                // Trimmed because methods other than 6 and 9 require exactly 10 characters.
                walletid = etWalletId.getText().toString().trim();

                // a "." alone, which the decimal field takes, is no number either
                if (final_amount.isEmpty() || final_amount.equals(".")) {
                    displayMessage.displaySnackBarLong(rlRoot, "Enter points");
                    return;
                }

                // A set user cap skips the general cap here and is checked on the next line
                // instead. With no user cap, the amount must not exceed withdraw_limit. Example:
                // user cap 0, withdraw_limit 1000 and 1500 typed fails here; user cap 300 and 500
                // typed passes here and fails below.
                if (user_withdraw_limit != 0 || Double.parseDouble(final_amount) <= withdraw_limit) {
                    if (user_withdraw_limit == 0 || Double.parseDouble(final_amount) <= user_withdraw_limit) {

                        // From here the checks run in order: settings loaded, commission above 0,
                        // amount above 0, amount at least commission_min, commission covering the
                        // amount, a method chosen, that method's minimum met, then the account the
                        // method needs. The first failure shows its message and stops.
                        if (!commission_min.equalsIgnoreCase("")) {
                            if (Double.parseDouble(commission_balance) > 0) {
                                if (!final_amount.isEmpty()) {
                                    if (Double.parseDouble(final_amount) > 0) {
                                        if (Double.parseDouble(final_amount) >= Double.parseDouble(commission_min)) {
                                            if (Double.parseDouble(commission_balance) >= Double.parseDouble(final_amount)) {
                                                if (!payment_type.isEmpty()) {
                                                    // Example: commission 800, commission_min 100 and a
                                                    // method minimum of 500, with 400 typed, passes
                                                    // every check above and stops here.
                                                    if (Double.parseDouble(final_amount) < limit_amount) {
                                                        displayMessage.displaySnackBarLong(rlRoot, "Minimum withdraw points should be " + String.valueOf(limit_amount) + " for seleceted payment method.");
                                                    } else if (payment_type.equals("6")) {
                                                        //Paytm Wallet ID
                                                        if (!paytmWalletId.equals("")) {
                                                            withdrawalRequest();
                                                        } else {
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Paytm Wallet ID");
                                                        }
                                                    } else if (payment_type.equals("9")) {
                                                        //Bank Account
                                                        if (!accHolderName.equals("")) {
                                                            withdrawalRequest();
                                                        } else {
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                        }


                                                    } else {
                                                        // Methods other than 6 and 9 take the typed id,
                                                        // which only has its length checked here.
                                                        if (walletid.length() == 10) {
                                                            withdrawalRequest();

                                                        } else {
                                                            etWalletId.setError("Enter 10 digit wallet id");
                                                            etWalletId.requestFocus();
                                                        }

                                                    }
                                                } else {
                                                    displayMessage.displaySnackBarLong(rlRoot, "Select Payment Method");
                                                }
                                            } else {
                                                displayMessage.displaySnackBarLong(rlRoot, "Your commission is less than entered withdraw points.");
                                            }
                                        } else {
                                            displayMessage.displaySnackBarLong(rlRoot, "Minimum withdraw commission should be " + commission_min);
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Enter points should be greater than 0");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Enter points");
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Your commission is 0");
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Some Error Found. Please Refresh Page");

                        }

                    } else {
                        // Reports whichever cap applied: the general one when no user cap is set,
                        // the user cap otherwise.
                        if (user_withdraw_limit == 0) {
                            displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + withdraw_limit);
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + user_withdraw_limit);
                        }

                    }
                } else {
                    if (user_withdraw_limit == 0) {
                        displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + withdraw_limit);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + user_withdraw_limit);
                    }

                }

            }
        });


        // Tapping the balance only refreshes it. Passing false keeps getMinimumAmount from adding
        // the method buttons to the group a second time.
        txtCommision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(false);
            }
        });


        // type "0" opens the bank list with the current acc_id, and the choice comes back to
        // onActivityResult under 1100.
        btnAddBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", acc_id);
                startActivityForResult(intent, 1100);
            }
        });

        txtChangeBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", acc_id);
                startActivityForResult(intent, 1100);
            }
        });

        // type "1" opens the wallet list with paytm_id, and the choice comes back under 1200.
        btnAddPaytmWalletId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", paytm_id);
                startActivityForResult(intent, 1200);
            }
        });

        txtChangePaytmWalletId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", paytm_id);
                startActivityForResult(intent, 1200);
            }
        });


    }

    /**
     * Toggles playback. With an existing player it pauses or resumes and swaps the icon:
     * ic_audio_off while playing, ic_audio while paused. Without a player it builds one from
     * voice_file and starts it.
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
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // On completion the player is reset and prepared again from the same file. It
                // stays non-null and ready, so the next tap's start() plays from the beginning.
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
        // Leaving the screen stops and frees the player. Setting mediaPlayer to null makes
        // runAudio build a new one on the next tap.
        if (mediaPlayer != null) {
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
     * Fetches balances from updateAmounts with no parameters, shows the optional video and
     * message, saves the three amounts in the session and shows the commission. A result other
     * than "1" logs the user out. With is_data true it then calls getMinimumAmount.
     */
    private void updateBalance(boolean is_data) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();


        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/user5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("result").equals("1")) {
                        video = jsonObject.getString("withdraw_video");
                        String message = jsonObject.getString("withdraw_message");

                        // The description block shows when either the video or the message is
                        // present, and whichever one is empty is hidden inside it.
                        if (!video.equals("") || !message.equals("")) {

                            if (video.equals("")) {
                                txtVideo.setVisibility(View.GONE);
                            }
                            if (message.equals("")) {
                                wvMessage.setVisibility(View.GONE);
                            } else {
                                // The message is placed as HTML inside a left-scrolling marquee in
                                // the WebView.
                                wvMessage.loadDataWithBaseURL(null, "<html><body><MARQUEE direction=\"left\">" + message + "</MARQUEE></body></html>", "text/html", "utf-8", null);
                            }

                            llDescription.setVisibility(View.VISIBLE);

                        }

                        wallet_balance = jsonObject.getString("wallet");
                        commission_balance = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        sessionManager.updateUserAmount(wallet_balance, commission_balance, win_amount);

                        txtCommision.setText(commission_balance + " Points");

                        if (is_data) {
                            getMinimumAmount();
                        }

                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (Exception e) {
                    // A malformed reply is only printed, and the dialog still closes below.
                    e.printStackTrace();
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

    /**
     * Reads the withdrawal settings from getWithdrawData: clip path, commission minimum, cooldown
     * hours and limits. It then either builds the method list with linked accounts or, when the
     * session has a last-request time, starts the cooldown.
     */
    private void getMinimumAmount() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();


        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/user5/getWithdrawData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getString("voice_url_com").equals("")) {
                        voice_url = jsonObject.getString("voice_url_com");
                        // The file name is the third part of the path split on "/". For
                        // "a/b/clip.mp3" it is "clip.mp3", the name that both the download and the
                        // folder lookup use.
                        voice_name = voice_url.split("/")[2];
                    }

                    commission_min = jsonObject.getString("commission_min");

                    txtWithdrawText.setText(jsonObject.getString("withdraw_text"));

                    txtWithdrawMsg.setText("Minimum Withdraw from commission should be " + commission_min + "\nWithdrawal one commission points per day");

                    // In hours; updateRemainTime turns it into milliseconds.
                    withdraw_time = Long.parseLong(jsonObject.getString("withdraw_time"));


                    user_withdraw_limit = Double.parseDouble(jsonObject.getString("user_withdraw_limit"));
                    withdraw_limit = Double.parseDouble(jsonObject.getString("withdraw_limit"));

                    HashMap<String, String> hashMap = sessionManager.getUserDetails();

                    // An empty stored request time means no cooldown is running, so the methods
                    // can be offered.
                    if (hashMap.get("time_withdraw_com_request").equals("")) {
                        JSONArray jsonArrayPayType = jsonObject.getJSONArray("pay_type");

                        for (int i = 0; i < jsonArrayPayType.length(); i++) {
                            JSONObject jsonObjectPayType = jsonArrayPayType.getJSONObject(i);

                            // Each method adds two children to the group: a radio button carrying
                            // the server id, and a text with the method's comment, which the
                            // larger left margin indents under it.
                            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.MATCH_PARENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(5, 0, 5, 0);

                            AppCompatRadioButton arb = new AppCompatRadioButton(context);
                            arb.setId(Integer.parseInt(jsonObjectPayType.getString("id")));
                            // This text is the form that onCheckedChanged splits to read the
                            // minimum back, so the two must stay in step.
                            arb.setText(jsonObjectPayType.getString("payment_type") + " (Minimum Points " + jsonObjectPayType.getString("limit_amount"));
                            arb.setLayoutParams(params);
                            rgPaymentType.addView(arb);


                            RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.MATCH_PARENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT
                            );
                            params1.setMargins(55, 0, 5, 0);

                            AppCompatTextView atv = new AppCompatTextView(context);
                            atv.setText(jsonObjectPayType.getString("comment"));
                            atv.setLayoutParams(params1);
                            rgPaymentType.addView(atv);

                        }

                        // The account fields are read only in this branch, so during a cooldown
                        // they stay unset.
                        paytm_id = jsonObject.getString("paytm_id");
                        paytmWalletId = jsonObject.getString("paytm_walletid");
                        acc_id = jsonObject.getString("acc_id");
                        accHolderName = jsonObject.getString("acc_holder_name");
                        accNumber = jsonObject.getString("acc_number");
                        ifsccode = jsonObject.getString("ifsc_code");

                        setAccounts();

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
        });
        volleyApi.getResponse();
    }

    /**
     * Copies the linked accounts into the views. For both wallet and bank, it shows either the
     * details block or the add button, depending on whether paytmWalletId or accHolderName is
     * empty.
     */
    private void setAccounts() {
        txtPaytmWalletId.setText(paytmWalletId);
        txtAccountHolderName.setText(accHolderName);
        txtAccountNumber.setText(accNumber);
        txtIFSCCode.setText(ifsccode);

        if (paytmWalletId.equals("")) {
            rlPaytmWalletId.setVisibility(View.GONE);
            btnAddPaytmWalletId.setVisibility(View.VISIBLE);
        } else {
            rlPaytmWalletId.setVisibility(View.VISIBLE);
            btnAddPaytmWalletId.setVisibility(View.GONE);
        }
        if (accHolderName.equals("")) {
            rlBankAccount.setVisibility(View.GONE);
            btnAddBankAccount.setVisibility(View.VISIBLE);
        } else {
            rlBankAccount.setVisibility(View.VISIBLE);
            btnAddBankAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a quick-pick amount to the number in the field, or starts from it when the field is
     * empty. For example, "150" plus 50 gives 200.0, written back as "200.0".
     */
    private void addAmount(double select_amount) {
        String enteramount = etAmount.getText().toString();

        if (!enteramount.isEmpty()) {
            enter_amount = Double.parseDouble(enteramount);
            enter_amount += select_amount;
        } else {
            enter_amount = select_amount;
        }
        etAmount.setText(String.valueOf(enter_amount));
    }

    /**
     * Posts the amount, method id, statementid and the available commission and win amounts.
     * Account details are added by method: the wallet account with accounttype 1 for 6, the bank
     * account with accounttype 0 for 9, and only the typed wallet id for other methods.
     */
    private void withdrawalRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", final_amount);
        params.put("payment_type", payment_type);
        params.put("statementid", statementid);
        params.put("avail_commission", String.valueOf(commission_balance));
        params.put("avail_win", String.valueOf(win_amount));

        if (payment_type.equals("6")) {
            params.put("accounttype", "1");
            params.put("accountid", paytm_id);
            params.put("walletid", paytmWalletId);
        } else if (payment_type.equals("9")) {
            params.put("accounttype", "0");
            params.put("accountid", acc_id);
            params.put("acc_holder_name", accHolderName);
            params.put("acc_number", accNumber);
            params.put("ifsc_code", ifsccode);
        } else {
            params.put("walletid", walletid);
        }


        VolleyApi volleyApi = new VolleyApi(context, "https://app.example/user5/saveWithdrawalMoneyRequestComm/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // On success the send time goes into the session, so the next getMinimumAmount
                    // takes the cooldown branch, and the user is sent to HomeActivity.
                    if (result.equals("1")) {

                        displayMessage.displayToastLong(context, "Successfully send request");
                        sessionManager.updateRequestComWithdrawTime(dateTimeformat.format(new Date()));

                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);

                    } else if (result.equals("-1")) {
                        // -1 to -4 are server codes for rejected, unverified, logged out, and
                        // still inside the cooldown of withdraw_time hours.
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + withdraw_time + " hours.");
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
        });
        volleyApi.getResponse();
    }

    /**
     * The cooldown ends at the stored request time plus withdraw_time hours, and a timer counts
     * down to it in one-second ticks. If that moment has already passed, the stored time is
     * cleared and the balance is reloaded, so getMinimumAmount builds the methods.
     */
    private void updateRemainTime() {
        HashMap<String, String> hashMap = sessionManager.getUserDetails();
        String request_time = hashMap.get("time_withdraw_com_request");
        Date request_date_time = null;


        try {
            // A stored time that cannot be parsed throws ParseException, and nothing below runs.
            request_date_time = dateTimeformat.parse(request_time);
            // Now is formatted and parsed back, so it is truncated to whole seconds like the
            // stored time.
            Date current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));

            // Example: a request at 10:00:00 with withdraw_time 24 ends at 10:00:00 the next day.
            // If now is 22:00:00, the timer runs for 12 hours.
            long request_timestamp = request_date_time.getTime() + (withdraw_time * 60 * 60 * 1000);

            if (current_date_time.getTime() < request_timestamp) {
                btnRemainTime.setVisibility(View.VISIBLE);
                countDownTimer = new CountDownTimer(request_timestamp - current_date_time.getTime(), 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into total hours, minutes within the hour and
                        // seconds within the minute; 45,296,000 ms shows as 12:34:56.
                        String remain_time = String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                        );

                        btnRemainTime.setText("You will send request after " + remain_time);
                    }

                    // At zero the stored time is cleared and updateBalance(true) runs again. This
                    // time it finds no request time and builds the method list.
                    public void onFinish() {
                        sessionManager.updateRequestComWithdrawTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }

                }.start();
            } else {
                sessionManager.updateRequestComWithdrawTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from MyAccountsListActivity: 1100 carries the chosen bank account and 1200 the
        // wallet. Any result other than RESULT_OK leaves the current account in place.
        if (requestCode == 1100) {
            if (resultCode == Activity.RESULT_OK) {
                acc_id = data.getStringExtra("acc_id");
                accHolderName = data.getStringExtra("acc_holder_name");
                accNumber = data.getStringExtra("acc_number");
                ifsccode = data.getStringExtra("ifsc_code");
                setAccounts();
            }
        } else if (requestCode == 1200) {
            if (resultCode == Activity.RESULT_OK) {
                paytm_id = data.getStringExtra("paytm_id");
                paytmWalletId = data.getStringExtra("paytm_wallet_id");
                setAccounts();
            }
        }
    }

}
