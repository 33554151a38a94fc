/*
 * Runs the wallet screen where a user adds points, either by sending a manual request or by paying
 * through one of several online routes. onCreate wires the views and calls updateBalance(true),
 * which loads the balance and then getWalletPayType, which fills paymentTypeList and the
 * RecyclerView. Tapping a row calls selectPayType, which stores the row's id, add_type, limits and
 * charge in fields and decides which buttons show. The add buttons check the typed amount and
 * branch to addRequest, the in.payg PaymentActivity, UpigatewayActivity, or makePayment, which
 * launches a UPI app through EasyUpiPayment. The UPI result returns in onTransactionCompleted,
 * which reads the shared fields (add_type, reqid, pa, pn, am and the rest) to pick the report it
 * sends. Cooldowns rest on request timestamps kept in SessionManager.
 */
package com.zenvavik.kubertime.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.model.PaymentTypeModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.HideKeyboard;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

import in.payg.androidsdk.payment.PaymentActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentStatusListener because makePayment registers this activity with
 * EasyUpiPayment, so UPI results arrive in onTransactionCompleted and onTransactionCancelled
 * below.
 */
public class WalletNewActivity extends BaseActivity implements PaymentStatusListener {

    /**
     * Set to this activity in onCreate, and used as the Context for Volley requests, intents,
     * Glide and system services.
     */
    Context context;
    /**
     * Source of the user's id, mobile and ownreferal values and of the time_wallet_request and
     * time_upi_request timestamps that drive the cooldowns.
     */
    SessionManager sessionManager;
    AppCompatTextView txtEnterAmtMsg, txtMsgForWallet, txtWalletBalance, txtVideo;
    AppCompatEditText etAmount, etWalletId;
    AppCompatButton btn50, btn100, btn200, btn500, btnAddMoney, btnRemainTime, btnAddMoneyByUpi;
    RecyclerView rvPaymentType;
    /**
     * Raw list of PaymentTypeModel rows. getWalletPayType appends to it without clearing, and both
     * the adapter and selectPayType read it by position.
     */
    ArrayList paymentTypeList;
    /**
     * Only the manual branch of btnAddMoney fills this, from etWalletId.
     */
    String walletid = "";
    /**
     * Raw text of etAmount, captured again on each button tap. Request methods parse it on their
     * own, so it must already hold a positive integer when they run.
     */
    String final_amount = "";
    /**
     * Id of the selected payment row as text. "0" means no row chosen yet, which the manual branch
     * of btnAddMoney rejects.
     */
    String payment_type = "0";
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    /**
     * Route key that onTransactionCompleted uses to pick its report call. It comes from the
     * selected row ("0", "1" or "2"), or is set to "paycoon" or "paydeer" by the matching
     * getParams method.
     */
    String add_type = "0";

    /**
     * Mobile number of the selected row. selectPayType copies it to the clipboard for manual rows.
     */
    String copy_mobile_no = "";

    int enter_amount = 0;
    /**
     * Cooldown length in minutes from getWalletData. updateRemainTime uses it, and so do the "-4"
     * messages.
     */
    int wallet_time = 0;
    /**
     * These three values start at "0" and are replaced by updateBalance, which also stores them in
     * the session.
     */
    String wallet_balance = "0";
    String commission = "0";
    String win_amount = "0";
    /**
     * Limits and fee percent of the selected row, all 0 until selectPayType runs. Only the gateway
     * branch of btnAddMoney checks the limits, and only the PayG amount adds the fee.
     */
    int min_amount = 0;
    int max_amount = 0;
    int charge_percent = 0;

    ClipboardManager clipboardManager;
    ProgressBar pbVoice;
    AppCompatImageView imgVoice;
    /**
     * voice_url is the clip path from the server, relative to the app host. voice_name is its
     * third "/"-separated part. voice_file is the local path once the clip is found or downloaded,
     * and stays "" until then.
     */
    String voice_url = "";
    String voice_name = "";
    String voice_file = "";
    /**
     * Created lazily by runAudio and released in onStop, so it is null whenever no clip has been
     * prepared since the screen last started.
     */
    MediaPlayer mediaPlayer;
    /**
     * Hold the running cooldown timers so that onDestroy can cancel them.
     */
    CountDownTimer countDownTimer, countDownTimerUpi;

    LinearLayout llDescription;
    WebView wvMessage;
    /**
     * Video URL from the last updateBalance response, passed to VideoPlayerActivity. It stays null
     * until that response arrives.
     */
    String video;

    // sdk

    String pa = "", pn = "", tr = "", mc = "", tn = "", am = "", cu = "", reqid = "", payee_type = "";

    /**
     * subuserid is the last two digits of the user id, zero-padded. subamount is the last two
     * digits of the entered amount, padded the same way. The UPI and QR buttons go ahead only when
     * the two are equal.
     */
    String subamount, subuserid;

    /**
     * Writes the request timestamps into the session and parses them back. Both sides use this one
     * pattern, so the stored text round-trips at one-second resolution.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    // for qr scanner

    LinearLayout llQrCode;
    /**
     * scanQrUpi decodes the drawable shown here, which must be a BitmapDrawable for the cast to
     * work.
     */
    AppCompatImageView imgQrCode;

    /**
     * Order ids returned by getParamsPaycoon and getParamsPaydeer. The verify calls send them back
     * once the UPI app reports.
     */
    String paycoonid, paydeerid;


    /**
     * Adapter position drawn with the selected icon. It is -1 until a row is tapped, so no row
     * starts out selected.
     */
    int selected_payment_type_position = -1;

    /**
     * Builds the screen, derives the two-digit user suffix, attaches all click handlers and starts
     * the first balance load. Network results then fill in the balance, the description, the voice
     * clip and the payment list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // One shared dialog. Most request methods show it at their start and dismiss it in each
        // callback branch.
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);
        // Plays the wallet voice clip, using a cached copy under Downloads/FileA in the app's
        // external files when one exists, and downloading it otherwise. The icon is swapped for
        // the progress bar first, and every path puts the icon back.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                // voice_file is empty until the clip has been located once in this activity, so
                // later taps skip straight to runAudio, which toggles playback.
                if (voice_file.equals("")) {
                    File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    // listFiles returns null when the folder does not exist yet, for example
                    // before any download, hence the null check.
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().equals(voice_name)) {
                                // Matches by exact file name, so a clip renamed on the server gets
                                // a new name and is downloaded again.
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + files[i].getName();
                                break;
                            }
                        }
                    }

                    if (voice_file.equals("")) {
                        // voice_url stays "" when getWalletData sent no clip, or when its response
                        // has not arrived yet.
                        if (!voice_url.equals("")) {
                            // Create a subdirectory in the external files directory

                            final String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File subdirectory = new File(directory_name);
                            // The folder is created before enqueueing so that the download has a
                            // destination and the next tap's directory scan can find the file.
                            if (!subdirectory.exists()) {
                                subdirectory.mkdirs();
                            }
                            File audio_file = new File(directory_name + "/" + voice_name);

                            // URL of the audio file to download
                            Uri audioUri = Uri.parse("https://points-app.example/" + voice_url);

                            // Create a DownloadManager.Request
                            DownloadManager.Request request = new DownloadManager.Request(audioUri);
                            // The download is hidden from the system UI and written under the same
                            // Downloads/FileA folder with voice_name, which matches the path that
                            // the scan above and the success branch below build.
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());

                            // Get the DownloadManager service and enqueue the request
                            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The id returned here is the only link to the download, and the
                            // polling thread filters its query by it.
                            final long downloadId = downloadManager.enqueue(request);

                            // Poll the download status until it completes, then play it
                            new Thread(new Runnable() {
                                // Runs off the UI thread and loops until the status is SUCCESSFUL
                                // or FAILED. Pending, running and paused states just query again.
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
                                            // Set on the worker thread before posting, so runAudio
                                            // on the UI thread finds the path and later taps reuse
                                            // it.
                                            voice_file = directory_name + "/" + voice_name;
                                            // Views may only be touched on the UI thread, so
                                            // playback and every view change are posted there.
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
                                        // Closes the cursor on every pass, because each loop
                                        // iteration opens a new one.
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
                        // The clip was already on disk from an earlier visit, so it plays without
                        // downloading.
                        runAudio();
                    }
                } else {
                    // voice_file is known, so runAudio pauses or resumes the existing player, or
                    // builds one if onStop released it.
                    runAudio();
                }
            }
        });

        llDescription = findViewById(R.id.llDescription);
        wvMessage = findViewById(R.id.wvMessage);
        txtVideo = findViewById(R.id.txtVideo);
        // Opens VideoPlayerActivity with the add_video URL from updateBalance under the "url"
        // extra.
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url", video);
                context.startActivity(intent);
            }
        });
        txtEnterAmtMsg = findViewById(R.id.txtEnterAmtMsg);
        txtMsgForWallet = findViewById(R.id.txtMsgForWallet);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        etAmount = findViewById(R.id.etAmount);
        etWalletId = findViewById(R.id.etWalletId);
        btn50 = findViewById(R.id.btn50);
        btn100 = findViewById(R.id.btn100);
        btn200 = findViewById(R.id.btn200);
        btn500 = findViewById(R.id.btn500);
        rvPaymentType = findViewById(R.id.rvPaymentType);
        btnAddMoney = findViewById(R.id.btnAddMoney);
        btnRemainTime = findViewById(R.id.btnRemainTime);
        btnAddMoneyByUpi = findViewById(R.id.btnAddMoneyByUpi);
        llQrCode = findViewById(R.id.llQrCode);
        imgQrCode = findViewById(R.id.imgQrCode);

        paymentTypeList = new ArrayList();

        // Keeps only the last two characters of the user id. For example "1234" becomes "34",
        // while "7" stays "7" and is padded below to "07".
        String userid = sessionManager.getUserDetails().get("id");
        if (userid.length() > 2) {
            userid = userid.substring(userid.length() - 2);
        }
        subuserid = userid;
        subuserid = subuserid.length() < 2 ? "0" + subuserid : subuserid;

        // The minimum hint shows the suffix itself, for example "Add Minimum Point 34".
        txtEnterAmtMsg.setText("Add Minimum Point " + subuserid);
        btn50.setText("+ " + subuserid + " Pts");
        // Each preset equals the suffix plus a round hundred, so its last two digits always match
        // subuserid. With "34" the buttons offer 34, 134, 234 and 534. With "07", parseInt gives
        // 7, so the buttons offer 07, 107, 207 and 507.
        btn100.setText("+ " + (Integer.parseInt(subuserid) + 100) + " Pts");
        btn200.setText("+ " + (Integer.parseInt(subuserid) + 200) + " Pts");
        btn500.setText("+ " + (Integer.parseInt(subuserid) + 500) + " Pts");

        // true chains getWalletPayType after the balance arrives, which loads the payment list.
        updateBalance(true);

        // Presets only fill etAmount. Nothing is sent until an add button is tapped.
        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(Integer.parseInt(subuserid));
            }
        });
        btn100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(Integer.parseInt(subuserid) + 100);
            }
        });
        btn200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(Integer.parseInt(subuserid) + 200);
            }
        });
        btn500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmount(Integer.parseInt(subuserid) + 500);
            }
        });

        // Rows 5, 18, 24, 25 and 26 (the "Pay Now" rows from selectPayType) need an amount within
        // the row's inclusive limits. With min 100 and max 5000, 100 and 5000 pass and 5001 fails.
        // Every other row needs a chosen method and a 10-character wallet id, and goes to
        // addRequest.
        btnAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payment_type.equalsIgnoreCase("5") || payment_type.equalsIgnoreCase("18") || payment_type.equalsIgnoreCase("24") || payment_type.equalsIgnoreCase("25") || payment_type.equalsIgnoreCase("26")) {
                    final_amount = etAmount.getText().toString();
                    if (!final_amount.isEmpty()) {
                        if (Integer.parseInt(final_amount) > 0) {
                            if (Integer.parseInt(final_amount) >= min_amount && Integer.parseInt(final_amount) <= max_amount) {

                                // Each of ids 18, 24, 25 and 26 has its own parameter request.
                                // Those requests read final_amount, which was captured above.
                                if (payment_type.equalsIgnoreCase("18")) {
                                    getParamsPayG();
                                } else if (payment_type.equalsIgnoreCase("24")) {
                                    getParamsUpiGateway();
                                } else if (payment_type.equalsIgnoreCase("25")) {
                                    getParamsPaycoon();
                                } else if (payment_type.equalsIgnoreCase("26")) {
                                    getParamsPaydeer();
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Enter points between ₹ " + min_amount + " to ₹ " + max_amount);
                            }
                        } else {
                            etAmount.setError("Enter Points must be greater than Rs. 0");
                            etAmount.requestFocus();
                        }
                    } else {
                        etAmount.setError("Enter Points");
                        etAmount.requestFocus();
                    }
                } else {
                    final_amount = etAmount.getText().toString();
                    walletid = etWalletId.getText().toString();
                    if (!final_amount.isEmpty()) {
                        if (Integer.parseInt(final_amount) > 0) {
                            if (!payment_type.equals("0")) {
                                // Counts characters only. Ten characters of any kind pass to
                                // addRequest.
                                if (walletid.length() == 10) {
                                    addRequest();
                                } else {
                                    etWalletId.setError("Enter 10 digit wallet id");
                                    etWalletId.requestFocus();
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Select Add Points Method");
                            }
                        } else {
                            etAmount.setError("Enter Points must be greater than Rs. 0");
                            etAmount.requestFocus();
                        }
                    } else {
                        etAmount.setError("Enter Points");
                        etAmount.requestFocus();
                    }
                }
            }
        });

        // UPI intent route. The amount's last two digits must equal subuserid. With subuserid
        // "34", 1234 and 34 pass, while 4 becomes "04" and fails. getParamsUpi then asks the
        // server for the payee.
        btnAddMoneyByUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so the error or the snackbar that follows is not
                // hidden behind it.
                new HideKeyboard(WalletNewActivity.this);
                final_amount = etAmount.getText().toString();
                if (!final_amount.isEmpty()) {
                    if (Integer.parseInt(final_amount) > 0) {
                        subamount = final_amount.length() > 2 ? final_amount.substring(final_amount.length() - 2) : final_amount;
                        subamount = subamount.length() < 2 ? "0" + subamount : subamount;
                        if (subamount.equals(subuserid)) {
                            getParamsUpi();
                        } else {
                            // The error text includes subuserid, the ending the amount must have.
                            etAmount.setError("कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में " + subuserid + " हो।");
                            etAmount.requestFocus();
                        }
                    } else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                } else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // QR route. It uses the same last-two-digits rule as the UPI button, then decodes the QR
        // image already shown in imgQrCode. No camera is used.
        findViewById(R.id.btnScanQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final_amount = etAmount.getText().toString();
                if (!final_amount.isEmpty()) {
                    if (Integer.parseInt(final_amount) > 0) {
                        subamount = final_amount.length() > 2 ? final_amount.substring(final_amount.length() - 2) : final_amount;
                        subamount = subamount.length() < 2 ? "0" + subamount : subamount;
                        if (subamount.equals(subuserid)) {
                            scanQrUpi();
                        } else {
                            etAmount.setError("कृपया वो पॉइंट्स एंटर करे जिसके आखिरी में " + subuserid + " हो।");
                            etAmount.requestFocus();
                        }
                    } else {
                        etAmount.setError("Enter Points must be greater than Rs. 0");
                        etAmount.requestFocus();
                    }
                } else {
                    etAmount.setError("Enter Points");
                    etAmount.requestFocus();
                }
            }
        });

        // Tapping the balance refreshes only the balance. false is passed because getWalletPayType
        // appends to paymentTypeList, so a second load would duplicate every row.
        txtWalletBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });
    }

    /**
     * Toggles playback of voice_file. An existing player pauses or resumes with an icon swap
     * (ic_audio_off while playing). With no player, it prepares one synchronously from the file
     * and starts it.
     */
    private void runAudio() {
        // Restores the icon that the click handler hid, whichever branch follows.
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {

                    imgVoice.setImageDrawable(WalletNewActivity.this.getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(WalletNewActivity.this.getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                // The same Uri is captured by the completion listener so the player can be rearmed
                // for the same file.
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgVoice.setImageDrawable(WalletNewActivity.this.getDrawable(R.drawable.ic_audio));
                        // After a clip ends, the player is reset and prepared again on the same
                        // file. The next tap then sees isPlaying false and start() plays the clip
                        // from the beginning.
                        mp.stop();
                        mp.reset();
                        try {
                            mp.setDataSource(WalletNewActivity.this.getApplicationContext(), uri);
                            mp.prepare();
                        } catch (Exception e) {
                            // The listener cannot throw a checked exception, so a failing prepare
                            // is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    }
                });
                mediaPlayer.setDataSource(WalletNewActivity.this.getApplicationContext(), uri);
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(WalletNewActivity.this.getDrawable(R.drawable.ic_audio_off));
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
     * Releases the player whenever the screen stops, so no audio continues in the background. The
     * next tap after returning builds a fresh player from voice_file.
     */
    @Override
    protected void onStop() {
        super.onStop();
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
        if (countDownTimerUpi != null) {
            countDownTimerUpi.cancel();
        }
    }

    /**
     * Posts an empty request to updateAmounts. On result "1" it fills the description block and
     * the balance, and stores the balance, commission and win amount in the session. Any other
     * result logs the user out. With is_data true, it then loads the payment list.
     */
    private void updateBalance(final boolean is_data) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        new VolleyApi(context, "https://points-app.example/appuser5/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        video = jsonObject.getString("add_video");
                        String message = jsonObject.getString("add_message");
                        // The description block appears when either a video or a message exists,
                        // and the part that is empty is hidden inside it.
                        if (!video.equals("") || !message.equals("")) {
                            if (video.equals("")) {
                                txtVideo.setVisibility(View.GONE);
                            }
                            if (message.equals("")) {
                                wvMessage.setVisibility(View.GONE);
                            } else {
                                // The server's message is inserted as HTML inside a MARQUEE so
                                // that it scrolls. A null base URL means relative links in it do
                                // not resolve to any host.
                                wvMessage.loadDataWithBaseURL(null, "<html><body><MARQUEE direction=\"left\">" + message + "</MARQUEE></body></html>", "text/html", "utf-8", null);
                            }
                            llDescription.setVisibility(View.VISIBLE);
                        }
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");
                        sessionManager.updateUserAmount(wallet_balance, commission, win_amount);
                        txtWalletBalance.setText(wallet_balance + " Points");
                        if (is_data) {
                            getWalletPayType();
                        }
                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    // A malformed body only logs. The dialog is still dismissed below and the old
                    // balance stays on screen.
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
     * Loads getWalletData, which holds the voice clip, the cooldown minutes and the payment rows.
     * Rows are built only when no wallet request timestamp is stored. Otherwise updateRemainTime
     * runs the cooldown, and its end calls updateBalance(true), which comes back here.
     */
    private void getWalletPayType() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        new VolleyApi(context, "https://points-app.example/appuser5/getWalletData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The clip fields change only for a non-empty path. voice_name is part [2] of
                    // the path, so "uploads/voice/clip.mp3" gives "clip.mp3". A path with fewer
                    // than three parts throws and is caught below.
                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        voice_name = voice_url.split("/")[2];
                    }
                    // A non-numeric wallet_time throws here, before any row is built, and the
                    // generic catch hides it.
                    wallet_time = Integer.parseInt(jsonObject.getString("wallet_time"));
                    String time_wallet_request = sessionManager.getUserDetails().get("time_wallet_request");
                    if (time_wallet_request.equals("")) {
                        JSONArray jsonArrayPayType = jsonObject.getJSONArray("pay_type");
                        for (int i = 0; i < jsonArrayPayType.length(); i++) {
                            JSONObject jsonObjectPayType = jsonArrayPayType.getJSONObject(i);

                            PaymentTypeModel paymentTypeModel = new PaymentTypeModel(
                                    jsonObjectPayType.getString("id"),
                                    jsonObjectPayType.getString("image"),
                                    jsonObjectPayType.getString("payment_type"),
                                    jsonObjectPayType.getString("comment"),
                                    jsonObjectPayType.getString("min_amount"),
                                    jsonObjectPayType.getString("limit_amount"),
                                    jsonObjectPayType.getString("charges"),
                                    jsonObjectPayType.getString("add_type"),
                                    jsonObjectPayType.getString("mobile_no")
                            );
                            // Rows are appended, never replaced, so this load must run once per
                            // visit. The adapter is set anew after each row, and the last one set
                            // covers the whole list.
                            paymentTypeList.add(paymentTypeModel);

                            PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter();
                            rvPaymentType.setAdapter(paymentTypeAdapter);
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
     * Writes the chosen preset into etAmount. The button handlers later read the amount back from
     * etAmount, not from enter_amount.
     */
    private void addAmount(int select_amount) {
        enter_amount = select_amount;
        etAmount.setText(String.valueOf(select_amount));
    }

    /**
     * Sends a manual add request with statementid "1". parseInt strips leading zeros, so "0150" is
     * sent as "150". On result "1" the current time is saved as time_wallet_request, and on the
     * next visit getWalletPayType sees it and runs the cooldown instead of listing methods.
     */
    private void addRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        params.put("payment_type", payment_type);
        params.put("statementid", "1");
        params.put("walletid", walletid);
        new VolleyApi(context, "https://points-app.example/appuser5/saveAddMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully send request");

                        sessionManager.updateRequestWalletTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (result.equals("-4")) {
                        // "-4" means the cooldown is still running. wallet_time is the value from
                        // the last getWalletData.
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + wallet_time + " minutes");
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
     * Fetches PayG merchant parameters and starts the SDK's PaymentActivity with request code
     * 1001, which onActivityResult matches. The amount charged adds the row's fee percent, so 1000
     * at 2 gives 1000 + 20000 / 100 = 1020.0.
     */
    private void getParamsPayG() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        new VolleyApi(context, "https://points-app.example/appuser5/getParamsPayg/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");

                        Intent intent = new Intent(context, PaymentActivity.class);
                        // final_amount is parsed as a double so that the percentage keeps its
                        // fraction. charge_percent is whole, so 150 at 3 gives 154.5.
                        intent.putExtra("orderAmount", Double.parseDouble(final_amount) + ((Double.parseDouble(final_amount) * charge_percent) / 100));
                        intent.putExtra("customerMobileNo", sessionManager.getUserDetails().get("mobile"));
                        intent.putExtra("isNewOrder", jsonObject.getBoolean("is_new_order"));
                        intent.putExtra("payWithUPI", jsonObject.getBoolean("pay_with_upi"));
                        intent.putExtra("merchantId", jsonObject.getString("merchant_id"));
                        intent.putExtra("authKey", jsonObject.getString("auth_key"));
                        intent.putExtra("authToken", jsonObject.getString("auth_token"));
                        intent.putExtra("redirectURL", jsonObject.getString("redirect_url"));
                        intent.putExtra("walletType", jsonObject.getString("wallet_type"));
                        intent.putExtra("paymentMode", jsonObject.getString("payment_mode"));

                        try {
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            // The app's ApplicationInfo with meta-data is passed to the SDK. If it
                            // cannot be found, the error is only logged and the intent starts
                            // without it.
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                            intent.putExtra("applicationInfo", applicationInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        startActivityForResult(intent, 1001);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Reports a finished PayG order with statementid "2". It sends the base amount and the
     * payAmount, computed with the same fee formula as getParamsPayG, so both sides match when
     * charge_percent has not changed in between.
     */
    private void savePayGOrder(String orderKeyId) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", final_amount);
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("orderKeyId", orderKeyId);
        params.put("payAmount", String.valueOf(Double.parseDouble(final_amount) + ((Double.parseDouble(final_amount) * charge_percent) / 100)));
        new VolleyApi(context, "https://points-app.example/appuser5/addInWalletByPayg/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Payment order is unverified!");
                    } else if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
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
     * Asks the server for a gateway order and QR link for the entered amount and hands both to
     * UpigatewayActivity. This screen does not wait for a result from that activity.
     */
    private void getParamsUpiGateway() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://points-app.example/appuser5/getParamsDataUpigateway/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");

                        String upigatewayid = jsonObject.getString("upigatewayid");
                        String qr_link = jsonObject.getString("link");

                        Intent intent = new Intent(context, UpigatewayActivity.class);
                        intent.putExtra("upigatewayid", upigatewayid);
                        intent.putExtra("qr_link", qr_link);
                        startActivity(intent);
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Gets a paycoon order id and a UPI link, copies the link's query parameters into the shared
     * payment fields and launches makePayment. The server's link decides the payee and amount, not
     * the entered text.
     */
    private void getParamsPaycoon() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://points-app.example/appuser5/getParamsDataPaycoon/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        paycoonid = jsonObject.getString("paycoonid");
                        String contents = jsonObject.getString("link");

                        String[] and_array = contents.split("\\?")[1].split("&");

                        for (int i = 0; i < and_array.length; i++) {
                            String[] equal_array = and_array[i].split("=");
                            // Only pairs that split into exactly two parts are taken, so "pn=" (no
                            // value) or a value holding "=" is skipped. Values are used without
                            // URL decoding.
                            if (equal_array.length == 2) {
                                String params = equal_array[1];
                                // These fields are not cleared first, so any key the link omits
                                // keeps the value from an earlier payment attempt on this screen.
                                if (and_array[i].startsWith("pa=")) {
                                    pa = params;
                                } else if (and_array[i].startsWith("pn=")) {
                                    pn = params;
                                } else if (and_array[i].startsWith("tr=")) {
                                    tr = params;
                                } else if (and_array[i].startsWith("tn=")) {
                                    tn = params;
                                } else if (and_array[i].startsWith("mc=")) {
                                    mc = params;
                                } else if (and_array[i].startsWith("am=")) {
                                    am = params;
                                } else if (and_array[i].startsWith("cu=")) {
                                    cu = params;
                                }
                            }
                        }
                        // "paycoon" makes makePayment offer every UPI app, and makes
                        // onTransactionCompleted call verifyPaycoonRequest.
                        add_type = "paycoon";
                        payee_type = "paycoon";
                        makePayment();
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Sends the paycoon order id with the UPI app's reference and id. It is called for success,
     * failure and submitted results alike, and only a server result of "1" counts as a top-up.
     */
    private void verifyPaycoonRequest(String trans_ref, String trans_id) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("paycoonid", paycoonid);
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("trans_ref", trans_ref);
        params.put("trans_id", trans_id);
        new VolleyApi(context, "https://points-app.example/appuser5/verifyPaymentFromPaycoon/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Payment order is unverified!");
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Works like getParamsPaycoon, with two differences: it clears all seven payment fields before
     * parsing, so omitted keys end up empty, and it gives an empty payee name the default "Online
     * Pay".
     */
    private void getParamsPaydeer() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://points-app.example/appuser5/getParamsDataPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");

                        paydeerid = jsonObject.getString("paydeerid");
                        String contents = jsonObject.getString("link");

                        pa = "";
                        pn = "";
                        tr = "";
                        mc = "";
                        tn = "";
                        am = "";
                        cu = "";

                        String[] and_array = contents.split("\\?")[1].split("&");

                        for (int i = 0; i < and_array.length; i++) {
                            String[] equal_array = and_array[i].split("=");
                            if (equal_array.length == 2) {
                                String params = equal_array[1];
                                if (and_array[i].startsWith("pa=")) {
                                    pa = params;
                                } else if (and_array[i].startsWith("pn=")) {
                                    pn = params;
                                } else if (and_array[i].startsWith("tr=")) {
                                    tr = params;
                                } else if (and_array[i].startsWith("tn=")) {
                                    tn = params;
                                } else if (and_array[i].startsWith("mc=")) {
                                    mc = params;
                                } else if (and_array[i].startsWith("am=")) {
                                    am = params;
                                } else if (and_array[i].startsWith("cu=")) {
                                    cu = params;
                                }
                            }
                        }

                        if (pn.equals("")) {
                            pn = "Online Pay";
                        }
                        // "paydeer" selects every UPI app in makePayment and verifyPaydeerRequest
                        // in onTransactionCompleted.
                        add_type = "paydeer";
                        payee_type = "paydeer";
                        makePayment();
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Sends the paydeer order id with the UPI app's reference and id for every transaction status.
     * The server result decides between a top-up ("1") and an unverified order ("-4").
     */
    private void verifyPaydeerRequest(String trans_ref, String trans_id) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("paydeerid", paydeerid);
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("trans_ref", trans_ref);
        params.put("trans_id", trans_id);
        new VolleyApi(context, "https://points-app.example/appuser5/verifyPaymentFromPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Payment order is unverified!");
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Handles only the PayG SDK return (code 1001) that carries data. Returns with no data are
     * ignored silently. A "success" result that carries an orderKeyId is forwarded to
     * savePayGOrder, and every other case shows a failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {
            if (data.getStringExtra("result").equalsIgnoreCase("success")) {
                if (data.hasExtra("orderKeyId")) {
                    String orderKeyId = data.getStringExtra("orderKeyId");
                    savePayGOrder(orderKeyId);
                } else {
                    Toast.makeText(getApplicationContext(), "Order payment failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Order payment failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // sdk

    private void getParamsUpi() {
        // Asks the server for payee details for the entered amount and route. It stores the
        // returned reqid and payee_type, overwrites all seven payment fields and calls
        // makePayment. A result other than "1" means no payee was offered.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("add_type", add_type);
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://points-app.example/appuser5/getParamsUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        reqid = jsonObjectData.getString("reqid");
                        payee_type = jsonObjectData.getString("payee_type");
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        pa = jsonObject.getString("pa");
                        pn = jsonObject.getString("pn");
                        tr = jsonObject.getString("tr");
                        mc = jsonObject.getString("mc");
                        tn = jsonObject.getString("tn");
                        am = jsonObject.getString("am");
                        cu = jsonObject.getString("cu");

                        makePayment();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "UPI not found.");
                    }
                    // Dismissed after makePayment has handed off to the UPI app, or after the "UPI
                    // not found." message.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Decodes the QR image in imgQrCode with ZXing. Pixels go into an RGBLuminanceSource,
     * HybridBinarizer converts them to black and white, and MultiFormatReader decodes. decode
     * throws when no code is found, and the catch reports it. Payee fields come from the code, the
     * amount from the entered points, and the reference is built here.
     */
    private void scanQrUpi() {
        Bitmap bMap = ((BitmapDrawable) imgQrCode.getDrawable()).getBitmap();
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(bitmap);
            // Only the text after the first "?" is parsed. Codes without a query fail the whole
            // scan.
            String[] and_array = result.getText().split("\\?")[1].split("&");

            // "0" makes makePayment choose PaymentApp.PHONE_PE.
            payee_type = "0";
            // the entered points are paid also when the code names no amount
            am = String.valueOf(Integer.parseInt(final_amount));
            for (int i = 0; i < and_array.length; i++) {
                // A pair without a value, such as "pn=", splits into one part, and indexing [1]
                // throws. That fails the scan with the generic message.
                String params = and_array[i].split("=")[1];
                if (and_array[i].startsWith("pa=")) {
                    pa = params;
                } else if (and_array[i].startsWith("pn=")) {
                    pn = params;
                } else if (and_array[i].startsWith("am=")) {
                    am = String.valueOf(Integer.parseInt(final_amount));
                } else if (and_array[i].startsWith("cu=")) {
                    cu = params;
                } else if (and_array[i].startsWith("mc=")) {
                    mc = params;
                }
            }
            tn = "Payment Creation";
            // The reference is "DT", the current milliseconds, "OR", the user's ownreferal and "A"
            // with the amount. For ownreferal R12 and 250 points it reads "DT<millis>ORR12A250".
            // It changes every millisecond, so repeated scans get distinct ids.
            tr = "DT" + System.currentTimeMillis() + "OR" + sessionManager.getUserDetails().get("ownreferal") + "A" + am;
            makePayment();
        } catch (Exception exception) {
            displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
        }
    }

    /**
     * Launches a UPI payment from the shared fields and registers this activity for its result.
     * Every getParams path and scanQrUpi must fill pa, pn, tr, mc, tn, am and payee_type before
     * calling it.
     */
    private void makePayment() {
        try {
            // Whole amounts get two decimals: "250" becomes "250.00", while "250.5" is passed as
            // it is.
            String amt = am.contains(".") ? am : am + ".00";

            PaymentApp paymentApp;
            // payee_type "1" targets PaymentApp.GOOGLE_PAY, the paycoon and paydeer routes allow
            // any UPI app, and every other value targets PaymentApp.PHONE_PE.
            if (payee_type.equals("1")) {
                paymentApp = PaymentApp.GOOGLE_PAY;
            } else if (payee_type.equals("paycoon") || payee_type.equals("paydeer")) {
                paymentApp = PaymentApp.ALL;
            } else {
                paymentApp = PaymentApp.PHONE_PE;
            }

            EasyUpiPayment.Builder builder = new EasyUpiPayment.Builder(WalletNewActivity.this)
                    .with(paymentApp)
                    .setPayeeVpa(pa)
                    .setPayeeName(pn)
                    .setTransactionId(tr)
                    .setTransactionRefId(tr)
                    .setPayeeMerchantCode(mc)
                    .setDescription(tn)
                    .setAmount(amt);

            EasyUpiPayment easyUpiPayment = builder.build();

            easyUpiPayment.setPaymentStatusListener(this);

            easyUpiPayment.startPayment();
        } catch (Exception e) {
            e.printStackTrace();
            // The library's error is recognised by its message text. The user is told which app is
            // missing, using the same payee_type mapping as above.
            if (e.toString().contains("No UPI app")) {
                if (payee_type.equals("1")) {
                    displayMessage.displaySnackBarLong(rlRoot, "Google pay is not installed in your device.");
                } else if (payee_type.equals("paycoon") || payee_type.equals("paydeer")) {
                    displayMessage.displaySnackBarLong(rlRoot, "Any UPI app is not installed in your device.");
                } else {
                    displayMessage.displaySnackBarLong(rlRoot, "Phonepe is not installed in your device.");
                }
            } else {
                displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
            }
        }
    }

    /**
     * Reports the UPI app's outcome to the server route named by add_type, with status "1" for
     * SUCCESS, "4" for FAILURE and "5" for SUBMITTED. Null ids from the app become "". An add_type
     * outside the listed values sends nothing, although the failure and submitted toasts still
     * show.
     */
    @Override
    public void onTransactionCompleted(TransactionDetails transactionDetails) {
        String trans_id = "";
        String trans_ref = "";
        if (transactionDetails.getTransactionId() != null) {
            trans_id = transactionDetails.getTransactionId();
        }
        if (transactionDetails.getTransactionRefId() != null) {
            trans_ref = transactionDetails.getTransactionRefId();
        }
        switch (transactionDetails.getTransactionStatus()) {
            case SUCCESS:
                // Route "0" needs two calls on success: a silent status update for reqid, then the
                // wallet credit in addInWalletByUpi.
                if (add_type.equals("0")) {
                    updateUpiRequest("1");
                    addInWalletByUpi(trans_ref, trans_id);
                } else if (add_type.equals("1")) {
                    updateUpiRequestNew("1", trans_ref, trans_id);
                } else if (add_type.equals("2")) {
                    updateUpiRequestQr("1", trans_ref, trans_id);
                } else if (add_type.equals("paycoon")) {
                    // Paycoon and paydeer orders are verified the same way for every status, and
                    // the server decides the result.
                    verifyPaycoonRequest(trans_ref, trans_id);
                } else if (add_type.equals("paydeer")) {
                    verifyPaydeerRequest(trans_ref, trans_id);
                }
                break;
            case FAILURE:
                if (add_type.equals("0")) {
                    updateUpiRequest("4");
                } else if (add_type.equals("1")) {
                    updateUpiRequestNew("4", trans_ref, trans_id);
                } else if (add_type.equals("2")) {
                    updateUpiRequestQr("4", trans_ref, trans_id);
                } else if (add_type.equals("paycoon")) {
                    verifyPaycoonRequest(trans_ref, trans_id);
                } else if (add_type.equals("paydeer")) {
                    verifyPaydeerRequest(trans_ref, trans_id);
                }
                Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                break;

            case SUBMITTED:
                if (add_type.equals("0")) {
                    updateUpiRequest("5");
                } else if (add_type.equals("1")) {
                    updateUpiRequestNew("5", trans_ref, trans_id);
                } else if (add_type.equals("2")) {
                    updateUpiRequestQr("5", trans_ref, trans_id);
                } else if (add_type.equals("paycoon")) {
                    verifyPaycoonRequest(trans_ref, trans_id);
                } else if (add_type.equals("paydeer")) {
                    verifyPaydeerRequest(trans_ref, trans_id);
                }
                Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * A cancel is only shown to the user. No status is reported to the server and reqid is left as
     * it was.
     */
    @Override
    public void onTransactionCancelled() {
        displayMessage.displaySnackBarLong(rlRoot, "Cancelled by user");
    }

    /**
     * Fire-and-forget status update for reqid, with no progress dialog. Both callbacks are empty,
     * so neither success nor failure is shown.
     */
    private void updateUpiRequest(String status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("reqid", reqid);
        new VolleyApi(context, "https://points-app.example/appuser5/updateUpiRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {

            }

            @Override
            public void Error(String error) {

            }
        }).getResponse();
    }

    /**
     * Reports route "1" with the payee details and the UPI app's ids. The tr parameter here is the
     * reference from the UPI app and hides the tr field. On result "1" it saves time_upi_request,
     * which selectPayType reads to start updateRemainTimeUpi.
     */
    private void updateUpiRequestNew(String status, String tr, String ti) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reqid", reqid);
        params.put("status", status);

        params.put("payment_type", payment_type);
        params.put("transaction_reference", tr);
        params.put("transaction_id", ti);
        params.put("payee_name", pn);
        params.put("payee_vpa", pa);
        params.put("payee_type", payee_type);
        params.put("add_type", add_type);
        new VolleyApi(context, "https://points-app.example/appuser5/updateUpiRequestNew/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Payment added successfully, Reflection will in your wallet with in 20 mins.");
                        sessionManager.updateRequestUpiTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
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
     * Reports a QR payment. It sends am, the entered amount set by scanQrUpi, rather than a reqid,
     * because the QR path never calls getParamsUpi. Like updateUpiRequestNew, a success saves
     * time_upi_request, and "-4" means the wallet cooldown is still running.
     */
    private void updateUpiRequestQr(String status, String tr, String ti) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", am);
        params.put("status", status);

        params.put("payment_type", payment_type);
        params.put("transaction_reference", tr);
        params.put("transaction_id", ti);
        params.put("payee_name", pn);
        params.put("payee_vpa", pa);
        params.put("payee_type", payee_type);
        params.put("add_type", add_type);
        new VolleyApi(context, "https://points-app.example/appuser5/updateUpiRequestQr/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Payment added successfully, Reflection will in your wallet with in 20 mins.");
                        sessionManager.updateRequestUpiTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + wallet_time + " minutes");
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
     * Credits the wallet for route "0". The caller passes the UPI reference as orderid and the
     * transaction id as paymentid, together with the reqid from getParamsUpi. Success saves
     * time_upi_request, which then drives the UPI cooldown.
     */
    private void addInWalletByUpi(String orderid, String paymentid) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(Integer.parseInt(final_amount)));
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("orderid", orderid);
        params.put("paymentid", paymentid);
        params.put("reqid", reqid);
        params.put("payee_name", pn);
        params.put("payee_vpa", pa);
        params.put("payee_type", payee_type);
        params.put("add_type", add_type);
        new VolleyApi(context, "https://points-app.example/appuser5/addInWalletByUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    String result = new JSONObject(response).getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");

                        sessionManager.updateRequestUpiTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You will request after complete " + wallet_time + " minutes");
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
     * Shows the wallet cooldown left since time_wallet_request. If less than wallet_time minus one
     * minute has passed, a countdown runs to exactly wallet_time minutes. Otherwise the stored
     * time is cleared and the payment list is reloaded. A stored time that cannot be parsed is
     * only logged.
     */
    private void updateRemainTime() {
        String request_time = sessionManager.getUserDetails().get("time_wallet_request");

        Date current_date_time;
        Date save_date_time;

        try {
            // Formatting and parsing the current time drops milliseconds, so both sides of the
            // difference have one-second resolution.
            current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            save_date_time = dateTimeformat.parse(request_time);
            long diff = current_date_time.getTime() - save_date_time.getTime();
            // Splits the gap into days, hours, minutes and seconds. The countdown branch needs
            // days and hours to be zero, so any gap of an hour or more counts as finished.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffSeconds = diff / 1000 % 60;

            if (diffDays == 0 && diffHours == 0 && diffMinutes < wallet_time - 1 && diffSeconds <= 59) {
                btnRemainTime.setVisibility(View.VISIBLE);
                // With wallet_time 10 and 3 min 20 s passed, (10 - 1 - 3) * 60000 + (60 - 20) *
                // 1000 = 400000 ms. That is 6:40, ending exactly 10 minutes after the request.
                final long future_timer = ((wallet_time - 1 - diffMinutes) * 60 * 1000) + ((60 - diffSeconds) * 1000);
                countDownTimer = new CountDownTimer(future_timer, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // minutes is the whole remaining minutes and seconds is not padded, so
                        // 65000 ms shows "1:5".
                        int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                        int minutes = (int) (millisUntilFinished / (1000 * 60));
                        btnRemainTime.setText("You will send request after " + minutes + ":" + seconds);
                    }

                    public void onFinish() {
                        // During the cooldown getWalletPayType built no rows, so finishing clears
                        // the stamp and reloads everything, which lists the methods this time.
                        sessionManager.updateRequestWalletTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }
                }.start();
            } else {
                sessionManager.updateRequestWalletTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the UPI cooldown to time_upi_request. Only within the first minute after the request
     * (zero whole minutes passed) is the UPI button hidden behind a countdown. Otherwise the stamp
     * is cleared and the button shown.
     */
    private void updateRemainTimeUpi() {
        String request_time = sessionManager.getUserDetails().get("time_upi_request");

        Date current_date_time;
        Date save_date_time;

        try {
            current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            save_date_time = dateTimeformat.parse(request_time);
            long diff = current_date_time.getTime() - save_date_time.getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffSeconds = diff / 1000 % 60;

            if (diffDays == 0 && diffHours == 0 && diffMinutes == 0 && diffSeconds <= 59) {
                btnAddMoneyByUpi.setVisibility(View.GONE);
                btnRemainTime.setVisibility(View.VISIBLE);
                // With 15 s passed, (1 - 0) * 60000 + (60 - 15) * 1000 = 105000 ms, shown as
                // "1:45". The button returns two minutes after the stored time.
                final long future_timer = ((1 - diffMinutes) * 60 * 1000) + ((60 - diffSeconds) * 1000);
                countDownTimerUpi = new CountDownTimer(future_timer, 1000) {
                    public void onTick(long millisUntilFinished) {
                        int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                        int minutes = (int) (millisUntilFinished / (1000 * 60));
                        btnRemainTime.setText("You will send request after " + minutes + ":" + seconds);
                    }

                    // Unlike the wallet cooldown, finishing only shows the UPI button again. No
                    // data is reloaded.
                    public void onFinish() {
                        sessionManager.updateRequestUpiTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        btnAddMoneyByUpi.setVisibility(View.VISIBLE);
                    }
                }.start();
            } else {
                sessionManager.updateRequestUpiTime("");
                btnRemainTime.setVisibility(View.GONE);
                btnAddMoneyByUpi.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the tapped row: parses its id, limits and fee (non-numeric text throws here), stores
     * its route fields, then shows one of four layouts. Ids 5, 18, 24, 25 and 26 get Pay Now. Id
     * 16 or add_type "1" gets the UPI button. add_type "2" gets the QR scan. Anything else gets
     * the manual wallet-id form.
     */
    private void selectPayType(int position) {
        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);
        int checkedId = Integer.parseInt(paymentTypeModel.getId());

        min_amount = Integer.parseInt(paymentTypeModel.getMin_amount());
        max_amount = Integer.parseInt(paymentTypeModel.getMax_amount());
        charge_percent = Integer.parseInt(paymentTypeModel.getCharges());

        payment_type = String.valueOf(checkedId);
        add_type = paymentTypeModel.getAdd_type();
        copy_mobile_no = paymentTypeModel.getMobile_no();

        // The id list is checked first, so a listed gateway id gets the Pay Now layout even if its
        // add_type is "1" or "2".
        if (checkedId == 5 || checkedId == 18 || checkedId == 24 || checkedId == 25 || checkedId == 26) {
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            btnAddMoney.setText("Pay Now");
            btnAddMoney.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnAddMoney.setVisibility(View.VISIBLE);
            btnRemainTime.setVisibility(View.GONE);
        } else if (checkedId == 16 || add_type.equals("1")) {
            txtEnterAmtMsg.setVisibility(View.VISIBLE);
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            btnAddMoney.setText("");
            btnAddMoney.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            // A stored UPI timestamp means a payment was reported recently, so the cooldown
            // decides whether the UPI button shows.
            String time_upi_request = sessionManager.getUserDetails().get("time_upi_request");
            if (time_upi_request.equals("")) {
                btnAddMoneyByUpi.setVisibility(View.VISIBLE);
                btnRemainTime.setVisibility(View.GONE);
            } else {
                updateRemainTimeUpi();
            }
        } else if (add_type.equals("2")) {
            btnAddMoneyByUpi.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            btnAddMoney.setText("");
            btnAddMoney.setVisibility(View.GONE);
            btnRemainTime.setVisibility(View.GONE);
            llQrCode.setVisibility(View.VISIBLE);
        } else {
            btnAddMoneyByUpi.setVisibility(View.GONE);
            llQrCode.setVisibility(View.GONE);
            txtEnterAmtMsg.setVisibility(View.GONE);
            etWalletId.setVisibility(View.VISIBLE);
            txtMsgForWallet.setVisibility(View.VISIBLE);
            btnAddMoney.setText("Add Points");
            btnAddMoney.setBackgroundColor(getResources().getColor(R.color.blue));
            btnAddMoney.setVisibility(View.VISIBLE);
            // Manual rows copy their number to the clipboard on every tap, as long as the row has
            // one.
            if (!copy_mobile_no.equals("")) {
                ClipData clipData = ClipData.newPlainText("Copied Mobile Number", copy_mobile_no);
                clipboardManager.setPrimaryClip(clipData);
                displayMessage.displayToastLong(context, "Copied Mobile Number");
            }
            btnRemainTime.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one selectable row per PaymentTypeModel, showing its image, title, comment and a copy
     * hint. A tap on a row or its radio icon selects it.
     */
    public class PaymentTypeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.custom_payment_type, viewGroup, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);
            // Only the row at selected_payment_type_position gets the selected icon. The tap
            // handlers redraw every row after each selection.
            if (selected_payment_type_position == position) {
                viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_select_rb));
            } else {
                viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_unselect_rb));
            }
            viewHolder.txtTitle.setText(paymentTypeModel.getTitle());
            viewHolder.txtComment.setText(paymentTypeModel.getComment());
            if (paymentTypeModel.getImage().equals("")) {
                viewHolder.imgPaymentType.setVisibility(View.GONE);
            } else {
                // Image paths starting with "http" are loaded as they are. Others are treated as
                // relative to the app host.
                if (paymentTypeModel.getImage().startsWith("http")) {
                    Glide.with(context).load(paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
                } else {
                    Glide.with(context).load("https://points-app.example/" + paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
                }
                viewHolder.imgPaymentType.setVisibility(View.VISIBLE);
            }
            int checkedId = Integer.parseInt(paymentTypeModel.getId());
            // Uses the same id and add_type tests as selectPayType, so the copy hint appears only
            // on rows that take the manual form, where a mobile number is copied.
            if (checkedId == 5 || checkedId == 18 || checkedId == 24 || checkedId == 25 || checkedId == 26 || checkedId == 16 || paymentTypeModel.getAdd_type().equals("1") || paymentTypeModel.getAdd_type().equals("2")) {
                viewHolder.llCopy.setVisibility(View.GONE);
            } else {
                viewHolder.llCopy.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return paymentTypeList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView never
            // reuses a holder for a different position.
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlPaymentType;
            AppCompatImageButton btnSelect;
            AppCompatImageView imgPaymentType;
            AppCompatTextView txtTitle, txtComment;
            LinearLayout llCopy;

            public ViewHolder(View view) {
                super(view);
                rlPaymentType = view.findViewById(R.id.rlPaymentType);
                btnSelect = view.findViewById(R.id.btnSelect);
                imgPaymentType = view.findViewById(R.id.imgPaymentType);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtComment = view.findViewById(R.id.txtComment);
                llCopy = view.findViewById(R.id.llCopy);

                rlPaymentType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is applied before the position is stored. notifyDataSetChanged
                        // then redraws every row, so the old selection loses its icon.
                        selectPayType(ViewHolder.this.getAdapterPosition());
                        selected_payment_type_position = ViewHolder.this.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPayType(ViewHolder.this.getAdapterPosition());
                        selected_payment_type_position = ViewHolder.this.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts like Back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
