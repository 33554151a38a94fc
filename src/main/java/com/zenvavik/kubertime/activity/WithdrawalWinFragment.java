/*
 * Shows a screen where a user turns win points into a withdrawal request, after loading balances,
 * limits, payment methods and saved accounts from the server. On creation updateBalance fetches
 * the balances and, when asked, chains into getMinimumAmount. That call either builds the
 * payment-method radio buttons and account panels or, when the session holds a recent request
 * time, starts a cooldown through updateRemainTime, which reloads everything when it ends. The
 * request button runs an ordered chain of checks before withdrawalRequest posts the request, and a
 * success stores the request time that drives the next cooldown. Package-private fields carry the
 * server values between these callbacks, and an optional voice clip is found locally, downloaded
 * if needed, and toggled with one reused MediaPlayer.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in package-private fields that the network callbacks fill in and the click
 * handlers read; several string fields stay null until the matching request succeeds.
 */
public class WithdrawalWinFragment extends Fragment {

    Context context;
    View view;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot, rlPaytmWalletId, rlBankAccount;
    AppCompatEditText etAmount, etWalletId;
    LinearLayout llInfoPaytmWalletId, llInfoBankAccount, llDescription;
    AppCompatTextView txtWithdrawText, txtWinAmount, txtWithdrawMsg, txtVideo, txtChangePaytmWalletId, txtPaytmWalletId,
            txtChangeBankAccount, txtAccountHolderName, txtAccountNumber, txtIFSCCode;
    AppCompatButton btnRequestMoney, btnAddPaytmWalletId, btnAddBankAccount, btnRemainTime;
    RadioGroup rgPaymentType;
    WebView wvMessage;

    /**
     * Balances and limits are kept as server text and parsed with Double.parseDouble at each use.
     * win_min_available starts empty and only getMinimumAmount sets it, so the request handler
     * treats empty as data not yet loaded; payment_type is the checked radio button id as text,
     * empty until one is picked.
     */
    String final_amount = "0", walletid, wallet_balance, commission_balance, win_amount, payment_type = "", win_min_available = "";
    /**
     * A user_withdraw_limit of zero means the user has no own cap and withdraw_limit applies;
     * limit_amount is the minimum for the checked payment method; enter_amount is the running
     * total built by the quick-amount buttons.
     */
    double enter_amount = 0, limit_amount = 0, user_withdraw_limit = 0, withdraw_limit = 0;
    /**
     * Saved account details, set by getMinimumAmount or by results from MyAccountsListActivity; an
     * empty holder name or wallet ID is read as no account saved.
     */
    String paytm_id, paytmWalletId, acc_id, accHolderName, accNumber, ifsccode;
    /**
     * Sent unchanged as statementid with every withdrawal request.
     */
    String statementid = "10";
    /**
     * Cooldown length in hours: updateRemainTime multiplies it by 60 * 60 * 1000, so 24 gives
     * 86,400,000 ms.
     */
    long withdraw_time = 0;
    /**
     * One pattern both writes the stored request time and parses it back, so the two uses must
     * stay identical; it keeps whole seconds only.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * Video URL from updateBalance; null until that call succeeds.
     */
    String video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_withdrawal_win, container, false);
        // The context is kept for the callbacks, and the download thread later casts it to
        // Activity to reach the UI thread.
        context = getContext();
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = view.findViewById(R.id.rlRoot);

        imgVoice = view.findViewById(R.id.imgVoice);
        pbVoice = view.findViewById(R.id.pbVoice);
        // Tapping the voice icon swaps it for a spinner, then resolves the clip: a path already
        // known plays at once, otherwise the app's external Downloads/FileA folder is searched for
        // a file named voice_name.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                if (voice_file.equals("")) {
                    // listFiles gives null when the folder does not exist yet, which the next
                    // check allows for.
                    File files[] = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA").listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().equals(voice_name)) {
                                voice_file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA"+"/"+files[i].getName();
                                break;
                            }
                        }
                    }
                    // If nothing was found locally and the server gave a URL, the file is fetched
                    // with DownloadManager into that same folder, so the lookup above finds it on
                    // later taps. If voice_url is also empty, nothing plays and the icon comes
                    // back.
                    if (voice_file.equals("")) {
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/FileA";

                            File directory_file = new File(directory_name);
                            // mkdirs creates the FileA folder and any missing parents before the
                            // download is aimed at it.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }
                            File audio_file = new File(directory_name+"/"+voice_name);

                            // voice_url is a relative path from getWithdrawData joined to the
                            // fixed host.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://app-host.example/" + voice_url));
                            // The download is kept out of the Downloads app list and shows no
                            // notification.
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The target is the same Downloads/FileA folder and voice_name that
                            // the search above looks in.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS+"/FileA", audio_file.getName());

                            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            final long downloadId = downloadManager.enqueue(request);

                            // A background thread polls the download's status by id until it
                            // succeeds or fails, running a fresh query on each pass.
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
                                            // The path is set before posting to the UI thread, so
                                            // runAudio finds it there, and later taps skip the
                                            // search and the download.
                                            voice_file = directory_name+"/"+voice_name;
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
                                        // Each pass closes its own cursor before the next query.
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
                        // A file found by the local search plays straight away.
                        runAudio();
                    }
                } else {
                    // A path known from an earlier tap plays, pauses or resumes through runAudio.
                    runAudio();
                }
            }
        });

        llDescription = view.findViewById(R.id.llDescription);
        wvMessage = view.findViewById(R.id.wvMessage);

        txtVideo = view.findViewById(R.id.txtVideo);
        // Opens VideoPlayerActivity with the URL from the last successful updateBalance.
        txtVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("url", video);
                context.startActivity(intent);
            }
        });

        txtWithdrawMsg = view.findViewById(R.id.txtWithdrawMsg);
        txtWithdrawText = view.findViewById(R.id.txtWithdrawText);

        txtWinAmount = view.findViewById(R.id.txtWinAmount);
        etAmount = view.findViewById(R.id.etAmount);
        etWalletId = view.findViewById(R.id.etWalletId);

        llInfoPaytmWalletId = view.findViewById(R.id.llInfoPaytmWalletId);
        llInfoBankAccount = view.findViewById(R.id.llInfoBankAccount);

        rlPaytmWalletId = view.findViewById(R.id.rlPaytmWalletId);
        txtChangePaytmWalletId = view.findViewById(R.id.txtChangePaytmWalletId);
        txtPaytmWalletId = view.findViewById(R.id.txtPaytmWalletId);
        btnAddPaytmWalletId = view.findViewById(R.id.btnAddPaytmWalletId);

        rlBankAccount = view.findViewById(R.id.rlBankAccount);
        txtChangeBankAccount = view.findViewById(R.id.txtChangeBankAccount);
        txtAccountHolderName = view.findViewById(R.id.txtAccountHolderName);
        txtAccountNumber = view.findViewById(R.id.txtAccountNumber);
        txtIFSCCode = view.findViewById(R.id.txtIFSCCode);
        btnAddBankAccount = view.findViewById(R.id.btnAddBankAccount);

        btn50 = view.findViewById(R.id.btn50);
        btn100 = view.findViewById(R.id.btn100);
        btn200 = view.findViewById(R.id.btn200);
        btn500 = view.findViewById(R.id.btn500);

        rgPaymentType = view.findViewById(R.id.rgPaymentType);

        btnRequestMoney = view.findViewById(R.id.btnRequestMoney);
        btnRemainTime = view.findViewById(R.id.btnRemainTime);

        // Loads the balances and, because is_data is true, then the withdraw data that builds the
        // payment methods.
        updateBalance(true);

        // Each quick button adds its points to whatever is already typed, through addAmount.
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

        // Each button's text is built in getMinimumAmount as name + " (Minimum Points " + limit,
        // with no closing bracket, so splitting on that marker gives the name and a parsable
        // limit: "X (Minimum Points 100" becomes ["X", "100"] and limit_amount 100.
        rgPaymentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppCompatRadioButton rb = group.findViewById(checkedId);
                String[] rbtxt = rb.getText().toString().split(" \\(Minimum Points ");
                limit_amount = Double.parseDouble(rbtxt[1]);
                payment_type = String.valueOf(checkedId);
                // Button ids come from the server's id field; id 6 shows the saved wallet panel,
                // id 9 the bank account panel, and any other id asks for a typed wallet ID named
                // after the method.
                if (checkedId == 6) {
                    llInfoPaytmWalletId.setVisibility(View.VISIBLE);
                    llInfoBankAccount.setVisibility(View.GONE);
                    etWalletId.setVisibility(View.GONE);
                } else if (checkedId == 9) {
                    llInfoPaytmWalletId.setVisibility(View.GONE);
                    llInfoBankAccount.setVisibility(View.VISIBLE);
                    etWalletId.setVisibility(View.GONE);
                } else {
                    llInfoPaytmWalletId.setVisibility(View.GONE);
                    llInfoBankAccount.setVisibility(View.GONE);
                    etWalletId.setVisibility(View.VISIBLE);
                    etWalletId.setHint("Enter " + rbtxt[0] + " Wallet ID");
                }
                // The request button appears once any method has been picked.
                btnRequestMoney.setVisibility(View.VISIBLE);
            }
        });

        statementid = "10";

        // Checks run in a fixed order and the first one that fails shows its message and stops;
        // withdrawalRequest runs only when every check passes.
        btnRequestMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new HideKeyboard(getActivity());
                final_amount = etAmount.getText().toString();
                walletid = etWalletId.getText().toString().trim();

                // the amount must stay within the user's own limit, or the general limit when the user has none;
                // a "." alone, which the decimal field takes and Double.parseDouble can't read, counts as no points
                if (final_amount.isEmpty() || final_amount.equals(".")
                        || (user_withdraw_limit == 0 && Double.parseDouble(final_amount) <= withdraw_limit)
                        || (user_withdraw_limit != 0 && Double.parseDouble(final_amount) <= user_withdraw_limit)) {

                    // An empty win_min_available means getMinimumAmount has not filled the
                    // withdraw data yet.
                    if (!win_min_available.equals("")) {

                        if (Double.parseDouble(win_amount) > 0) {
                            // Withdrawable points are win_amount minus win_min_available: with 500
                            // won and 100 to keep, at most 400 may be asked, and 450 is turned
                            // away with a message showing 400.0.
                            if (Double.parseDouble(win_amount) > Double.parseDouble(win_min_available)) {

                                // An empty field or a lone "." passed the outer limit check, so it
                                // is caught here.
                                if (!final_amount.isEmpty() && !final_amount.equals(".")) {
                                    if (Double.parseDouble(final_amount) > 0) {
                                        if (Double.parseDouble(final_amount) <= Double.parseDouble(win_amount) - Double.parseDouble(win_min_available)) {

                                            if (!payment_type.isEmpty()) {
                                                // limit_amount comes from the checked method's
                                                // button text.
                                                if (Double.parseDouble(final_amount) >= limit_amount) {

                                                    if (payment_type.equals("6")) {
                                                        // Type 6 needs a saved wallet ID and type 9 a saved
                                                        // holder name; both come from getMinimumAmount or
                                                        // from the accounts screen.
                                                        if (!paytmWalletId.equals("")) {
                                                            withdrawalRequest();
                                                        } else {
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Paytm Wallet ID");
                                                        }
                                                    } else if (payment_type.equals("9")) {
                                                        if (!accHolderName.equals("")) {
                                                            withdrawalRequest();
                                                        } else {
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                        }
                                                    } else {
                                                        // Any other method needs a wallet ID of exactly 10
                                                        // characters after trimming.
                                                        if (walletid.length() == 10) {
                                                            withdrawalRequest();
                                                        } else {
                                                            etWalletId.setError("Enter 10 digit wallet id");
                                                            etWalletId.requestFocus();
                                                        }
                                                    }
                                                } else {
                                                    displayMessage.displaySnackBarLong(rlRoot, "Minimum withdraw points should be " + String.valueOf(limit_amount) + " for seleceted payment method.");
                                                }
                                            } else {
                                                displayMessage.displaySnackBarLong(rlRoot, "Select Payment Method");
                                            }
                                        } else {
                                            displayMessage.displaySnackBarLong(rlRoot, "Entered withdraw points is less than or equals to " + (Double.parseDouble(win_amount) - Double.parseDouble(win_min_available)));
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Enter points should be greater than 0");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Enter points");
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Minimum win points should be greater than " + win_min_available);
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Your win is 0");
                        }
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some Error Found. Please Refresh Page");
                    }
                } else if (user_withdraw_limit == 0) {
                    displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + withdraw_limit);
                } else {
                    displayMessage.displaySnackBarLong(rlRoot, "You can maximum withdraw points " + user_withdraw_limit);
                }
            }
        });

        // Tapping the balance reloads balances only; is_data false keeps getMinimumAmount from
        // adding the payment-method buttons a second time.
        txtWinAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });

        // Add and change both open the accounts screen for bank accounts (type "0") with request
        // code 1100, whose result onActivityResult handles.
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

        // Add and change both open the accounts screen for wallet accounts (type "1") with request
        // code 1200.
        btnAddPaytmWalletId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", paytm_id);
                startActivityForResult(intent, 1200);
            }
        });

        txtChangePaytmWalletId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAccountsListActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("add_type", "0");
                intent.putExtra("accountid", paytm_id);
                startActivityForResult(intent, 1200);
            }
        });

        return view;
    }

    /**
     * One player is reused across taps; null means none has been built, and onStop and a prepare
     * failure set it back to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Cooldown timer started by updateRemainTime; null until a cooldown begins.
     */
    CountDownTimer countDownTimer;
    ProgressBar pbVoice;
    AppCompatImageView imgVoice;
    AppCompatButton btn50, btn100, btn200, btn500;

    /**
     * voice_url is the server's relative clip path, voice_name its third "/"-separated segment,
     * and voice_file the local path, empty until a search or a download finds the file.
     */
    String voice_url = "";
    String voice_name = "";
    String voice_file = "";

    /**
     * runAudio toggles playback: with a player it pauses if playing and resumes otherwise,
     * swapping the icon to match; without one it builds a player from voice_file, prepares it
     * synchronously and starts it.
     */
    private void runAudio() {
        // The spinner shown by the click handler is cleared first, whatever happens next.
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
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // After the clip ends the player is reset and prepared again on the same file, so
                // it stays non-null and the next tap replays from the start through the resume
                // branch.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgVoice.setImageDrawable(context.getDrawable(R.drawable.ic_audio));
                        mp.stop();
                        mp.reset();
                        try {
                            mp.setDataSource(getActivity().getApplicationContext(), uri);
                            mp.prepare();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                mediaPlayer.setDataSource(getActivity().getApplicationContext(), uri);
                mediaPlayer.prepare();
                // ic_audio_off is shown while playing, and ic_audio while stopped or paused.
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
     * Leaving the screen stops and frees the player; voice_file is kept, so coming back and
     * tapping builds a new player without searching again.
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
     * Posts with no parameters. On result "1" it shows the optional video and message, keeps the
     * wallet, commission and win amounts, shows the win points and, with is_data true, moves on to
     * getMinimumAmount; any other result logs the user out.
     */
    private void updateBalance(boolean is_data) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app-host.example/appuser/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_data = jsonObject.getString("result");
                    if (result_data.equals("1")) {
                        video = jsonObject.getString("withdraw_video");
                        String message = jsonObject.getString("withdraw_message");

                        // The description block shows when a video, a message or both are present,
                        // and whichever of the two is empty is hidden inside it.
                        if (!video.equals("") || !message.equals("")) {

                            if (video.equals("")) {
                                txtVideo.setVisibility(View.GONE);
                            }
                            if (message.equals("")) {
                                wvMessage.setVisibility(View.GONE);
                            } else {
                                // The message is wrapped in a left-scrolling MARQUEE and loaded as
                                // HTML with no base URL.
                                wvMessage.loadDataWithBaseURL(null,
                                        "<html><body><MARQUEE direction=\"left\">" + message + "</MARQUEE></body></html>",
                                        "text/html",
                                        "utf-8",
                                        null);
                            }
                            llDescription.setVisibility(View.VISIBLE);
                        }

                        wallet_balance = jsonObject.getString("wallet");
                        commission_balance = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        // The three balances go to sessionManager.updateUserAmount before the text
                        // is set; win_amount is also the value the request checks and sends.
                        sessionManager.updateUserAmount(wallet_balance, commission_balance, win_amount);
                        txtWinAmount.setText(win_amount + " Points");
                        if (is_data) {
                            getMinimumAmount();
                        }
                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the dialog is still dismissed below.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String result) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, result);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Loads the clip path, the win points to keep, the texts, the cooldown hours and the limits,
     * then branches on the stored request time: empty builds the payment methods and account
     * panels, otherwise updateRemainTime handles the cooldown.
     */
    private void getMinimumAmount() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app-host.example/appuser/getWithdrawData/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // voice_url and voice_name change only when the server sends a clip, so an
                    // empty answer keeps the old ones; the path needs at least three "/"-separated
                    // parts, as "a/b/clip.mp3" gives "clip.mp3".
                    if (!jsonObject.getString("voice_url_win").equals("")) {
                        voice_url = jsonObject.getString("voice_url_win");
                        voice_name = voice_url.split("/")[2];
                    }

                    win_min_available = jsonObject.getString("win_min_available");

                    txtWithdrawText.setText(jsonObject.getString("withdraw_text"));
                    txtWithdrawMsg.setText("Withdrawal one win points per day");

                    withdraw_time = Long.parseLong(jsonObject.getString("withdraw_time"));

                    user_withdraw_limit = Double.parseDouble(jsonObject.getString("user_withdraw_limit"));
                    withdraw_limit = Double.parseDouble(jsonObject.getString("withdraw_limit"));

                    // The request time saved after a successful request decides whether the
                    // options are shown or the cooldown runs.
                    String request_time = sessionManager.getUserDetails().get("time_withdraw_request");
                    if (request_time.equals("")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("pay_type");
                        // For each pay_type entry, a radio button with the server id and, below
                        // it, a further indented comment text view are added to the group, so
                        // running this twice adds them twice.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            RadioGroup.LayoutParams rprms;
                            rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            rprms.setMargins(5, 0, 5, 0);
                            AppCompatRadioButton arb = new AppCompatRadioButton(context);
                            // The server id becomes the view id, which the checked-change listener
                            // turns back into payment_type.
                            arb.setId(Integer.parseInt(jsonObject1.getString("id")));
                            arb.setText(jsonObject1.getString("payment_type") + " (Minimum Points " + jsonObject1.getString("limit_amount"));
                            arb.setLayoutParams(rprms);
                            rgPaymentType.addView(arb);

                            rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            rprms.setMargins(55, 0, 5, 0);
                            AppCompatTextView atv = new AppCompatTextView(context);
                            atv.setText(jsonObject1.getString("comment"));
                            atv.setLayoutParams(rprms);
                            rgPaymentType.addView(atv);
                        }

                        // Saved accounts are read only on this path, so during a cooldown they
                        // stay null.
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
            public void Error(String result) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, result);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Writes the saved details into the panels and, for each account type, shows either the
     * details or the add button; an empty wallet ID or holder name counts as none saved. The
     * fields must be non-null, as set by getMinimumAmount or onActivityResult.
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
     * Adds the chosen step to the typed amount: an empty field plus 50 gives "50.0", then plus 100
     * gives "150.0", since String.valueOf on a double writes a decimal point.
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
     * Sends the typed amount, the method id, statementid and the last loaded commission and win
     * balances, plus account fields picked by method: type 6 adds accounttype 1 with the wallet
     * account, type 9 adds accounttype 0 with the bank details, and others add only the typed
     * wallet ID.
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

        VolleyApi volleyApi = new VolleyApi(context, "https://app-host.example/appuser/saveWithdrawalMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_data = jsonObject.getString("result");
                    // On success the current time is stored in the dateTimeformat pattern, which
                    // updateRemainTime later parses to start the cooldown, and HomeActivity is
                    // opened.
                    if (result_data.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully send request");
                        sessionManager.updateRequestWithdrawTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    } else if (result_data.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Rejected request by admin");
                    } else if (result_data.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user!");
                    } else if (result_data.equals("-3")) {
                        // Code -3 ends the session, as a failed balance load does.
                        sessionManager.logoutUser();
                    } else if (result_data.equals("-4")) {
                        // Code -4 repeats the cooldown length in hours from getWithdrawData.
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
            public void Error(String result) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, result);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Finds when the cooldown ends as the request time plus withdraw_time hours, and compares that
     * with now, cut to whole seconds by a format and parse round trip. Example: a request at
     * 10:00:00 with 24 hours and now at 15:30:00 the same day leaves 66,600,000 ms, shown as
     * 18:30:00.
     */
    private void updateRemainTime() {
        String request_time = sessionManager.getUserDetails().get("time_withdraw_request");
        try {
            Date request_date_time = dateTimeformat.parse(request_time);
            Date current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));
            long millis1 = request_date_time.getTime();
            long millis2 = current_date_time.getTime();
            if (millis1 + (withdraw_time * 60 * 60 * 1000) > millis2) {
                btnRemainTime.setVisibility(View.VISIBLE);
                long check_rem_millis = millis1 + (withdraw_time * 60 * 60 * 1000) - millis2;
                countDownTimer = new CountDownTimer(check_rem_millis, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Hours are the total hours, so a wait of 100 hours or more widens the
                        // first field; minutes and seconds are remainders, and 3,725,000 ms gives
                        // 01:02:05.
                        String remain_time = String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        btnRemainTime.setText("You will send request after " + remain_time);
                    }

                    // When the wait ends the stored time is cleared and everything reloads, so
                    // getMinimumAmount now takes the empty-time branch and builds the payment
                    // methods.
                    public void onFinish() {
                        sessionManager.updateRequestWithdrawTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(true);
                    }
                }.start();
            } else {
                // A wait that is already over is cleared the same way, without a timer.
                sessionManager.updateRequestWithdrawTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results from the accounts screen replace the saved details: 1100 carries the bank fields and
     * also reloads balances without the withdraw data, 1200 carries the wallet account, and both
     * redraw the panels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            acc_id = data.getStringExtra("acc_id");
            accHolderName = data.getStringExtra("acc_holder_name");
            accNumber = data.getStringExtra("acc_number");
            ifsccode = data.getStringExtra("ifsc_code");
            updateBalance(false);
            setAccounts();
        } else if (requestCode == 1200 && resultCode == Activity.RESULT_OK) {
            paytm_id = data.getStringExtra("paytm_id");
            paytmWalletId = data.getStringExtra("paytm_wallet_id");
            setAccounts();
        }
    }
}
