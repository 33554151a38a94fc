/*
 * Shows the home screen: a navigation drawer whose items depend on the login state, the wallet,
 * win and commission amounts, a results list, a scrolling text banner, an auto-advancing image
 * slider and a one-time popup image. onCreate finds every view and builds the drawer before
 * calling getHomeData, whose success callback writes into those views, so that call has to stay
 * last. The amounts go into the session manager first and setBalance reads them back, which lets
 * onRestart refresh them without asking the server again. homeSlider has to run before startSwipe
 * and stopSwipe, because the swipe code uses the pager, the dots and the list it sets up, and it
 * shares currentPage, handler, runnable and swipeTimer with them.
 */
package com.zenvavik.kubertime.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.zenvavik.kubertime.R;
import com.zenvavik.kubertime.adapter.ResultsAdapter;
import com.zenvavik.kubertime.adapter.SliderAdapter;
import com.zenvavik.kubertime.model.ResultsModel;
import com.zenvavik.kubertime.model.SliderModel;
import com.zenvavik.kubertime.utils.CustomProgressDialog;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.DisplayMessage;
import com.zenvavik.kubertime.utils.SessionManager;
import com.zenvavik.kubertime.utils.VolleyApi;
import com.zenvavik.kubertime.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer item taps arrive in onNavigationItemSelected because onCreate registers this activity as
 * the NavigationView listener.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    RecyclerView.LayoutManager layoutManagerResults;

    Context context;
    DisplayMessage displayMessage;
    DatabaseNumber databaseNumber;
    SessionManager sessionManager;
    ProgressDialog progressDialog;

    /**
     * Read once in onCreate. The request in getHomeData and its response handler both check it, so
     * the "numbers" array is asked for and stored only when the local table was empty at start.
     */
    boolean isEmptyTable;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;

    RecyclerView rvResults;
    AppCompatTextView txtWalletBalance,txtCommission,txtWinAmount;
    AppCompatTextView txtWhatsapp;
    WebView wvText;
    /**
     * Stays empty until the home data arrives, then holds the number that openWhatsappApp builds
     * the chat id from.
     */
    String contact_no = "";
    /**
     * Set only when the launching intent carries "from" equal to "splash". It is cleared as soon
     * as the popup is shown.
     */
    boolean from_splash = false;
    AlertDialog dialogPopup;

    private ViewPager pager_slider;
    LinearLayout sliderCountDots;

    ArrayList<SliderModel> sliderList;
    ArrayList<SliderModel> popupList;
    ArrayList<ResultsModel> resultsList;
    /**
     * Index of the page the auto-swipe runnable shows next. It wraps to 0 once it reaches
     * sliderList.size().
     */
    private int currentPage = 0;
    /**
     * One indicator image per slider page. dotsCount comes from the slider adapter's count, so
     * onPageSelected positions index it directly.
     */
    ImageView[] dots;
    int dotsCount;
    /**
     * startSwipe replaces swipeTimer, handler and runnable each time it runs, and stopSwipe
     * cancels whichever ones are current.
     */
    private Timer swipeTimer;
    private Handler handler;
    private Runnable runnable;

    /**
     * The direct postDelayed and the timer's first tick both fall at 5000 ms. After that the timer
     * repeats every 5000 ms.
     */
    int delayMillis = 5000;
    int delay = 5000;
    int period = 5000;
    RelativeLayout rlRoot;

    SwitchCompat switchSettingNotif;

    /**
     * Stays true for 2000 ms after a first back press, and a second press inside that window
     * exits.
     */
    boolean doublePressForExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("GAME PORTAL");
        getSupportActionBar().setSubtitle("www.game-portal.example");
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets that
        // icon to match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        // The header is inflated at runtime, so the version label is looked up inside that view
        // and not through findViewById on the activity.
        View viewHeader = navigationView.inflateHeaderView(R.layout.layout_nav_header);
        navigationView.setNavigationItemSelectedListener(this);

        AppCompatTextView txtVersion = viewHeader.findViewById(R.id.txtVersion);
        try {
            // versionName is read from the package manager. If the lookup throws, the error is
            // only printed and the label keeps its layout text.
            String current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText("Version " + current_version );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        context = HomeActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(this);
        // setNavigationItems below reads the login state, so the session manager has to exist
        // before it is called.
        sessionManager = new SessionManager(context);
        databaseNumber = new DatabaseNumber(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        setNavigationItems();

        // The switch lives in the action view of the nav_setting_notif menu item, so it is reached
        // through the drawer menu rather than the activity layout.
        switchSettingNotif = navigationView.getMenu().findItem(R.id.nav_setting_notif).getActionView().findViewById(R.id.switchSettingNotif);
        // The initial state is set before the listener is attached, so restoring it does not write
        // the setting back to the session.
        if(sessionManager.getSettingNotif()) {
            switchSettingNotif.setChecked(true);
        } else {
            switchSettingNotif.setChecked(false);
        }
        switchSettingNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved straight away.
                sessionManager.updateSettingNotif(isChecked);
            }
        });

        sliderList = new ArrayList<>();
        popupList = new ArrayList<>();
        resultsList = new ArrayList<>();
        rvResults =  findViewById(R.id.rvResults);
        rvResults.setNestedScrollingEnabled(false);
        layoutManagerResults = new LinearLayoutManager(context);
        rvResults.setLayoutManager(layoutManagerResults);
        txtWhatsapp = findViewById(R.id.txtWhatsapp);
        wvText = findViewById(R.id.wvText);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);

        isEmptyTable = databaseNumber.isEmptyTable();

        // Only the exact value "splash" sets the flag, and any other "from" value leaves the popup
        // off.
        if(getIntent().hasExtra("from")) {
            if(getIntent().getStringExtra("from").equals("splash"))
                from_splash = true;
        }

        txtWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsappApp();
            }
        });

        // Comes last because its callback fills the views looked up above and reads isEmptyTable
        // and from_splash.
        getHomeData();
    }

    /**
     * Checks for the messaging app first and shows a toast when it is absent. Otherwise it opens a
     * chat with contact_no through an explicit component.
     */
    private void openWhatsappApp() {
        boolean isWhatsappInstalled = whatsappInstalledOrNot();
        if (isWhatsappInstalled) {
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            // An explicit component starts that app's conversation screen directly instead of
            // going through an intent chooser.
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));

            String contact = "91" + contact_no;

            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(contact)+"@s.whatsapp.net");//phone number without "+" prefix
            startActivity(sendIntent);

        } else {
            Toast.makeText(context, "Whatsapp is not installed. Please install whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onCreate and from onRestart, so coming back after logging in or out shows the
     * matching menu.
     */
    private void setNavigationItems() {

        Menu nav_Menu = navigationView.getMenu();

        MenuItem menuItemUtr = nav_Menu.findItem(R.id.nav_wallet_utr);
        // The span covers the whole title, from 0 to its length, so the UTR item's full title
        // takes the NavTitle text style.
        SpannableString s_utr = new SpannableString(menuItemUtr.getTitle());
        s_utr.setSpan(new TextAppearanceSpan(this, R.style.NavTitle), 0, s_utr.length(), 0);
        menuItemUtr.setTitle(s_utr);

        // When logged out, the login item shows and logout hides. Most items stay visible but are
        // disabled, while bonus and the notification setting are hidden completely.
        if(!sessionManager.isLoggedIn()) {

            nav_Menu.findItem(R.id.nav_logout).setVisible(false);
            nav_Menu.findItem(R.id.nav_login).setVisible(true);

            nav_Menu.findItem(R.id.nav_myprofile).setEnabled(false);
            nav_Menu.findItem(R.id.nav_changepassword).setEnabled(false);
            nav_Menu.findItem(R.id.nav_bonus).setVisible(false);
            nav_Menu.findItem(R.id.nav_wallet).setEnabled(false);
            nav_Menu.findItem(R.id.nav_playgame).setEnabled(false);
            nav_Menu.findItem(R.id.nav_mybiddings).setEnabled(false);
            nav_Menu.findItem(R.id.nav_withdrawalamount).setEnabled(false);
            nav_Menu.findItem(R.id.nav_withdrawalcomamount).setEnabled(false);
            nav_Menu.findItem(R.id.nav_oldrecords).setEnabled(false);
            nav_Menu.findItem(R.id.nav_mywins).setEnabled(false);
            nav_Menu.findItem(R.id.nav_statement).setEnabled(false);
            nav_Menu.findItem(R.id.nav_commission).setEnabled(false);
            nav_Menu.findItem(R.id.nav_inviteandearn).setEnabled(false);
            nav_Menu.findItem(R.id.nav_rates).setEnabled(false);
            nav_Menu.findItem(R.id.nav_enquiry).setEnabled(false);
            nav_Menu.findItem(R.id.nav_videos).setEnabled(false);
            nav_Menu.findItem(R.id.nav_notifications).setEnabled(false);
            nav_Menu.findItem(R.id.nav_setting_notif).setVisible(false);
            nav_Menu.findItem(R.id.nav_wallet_utr).setEnabled(false);

        } else {

            nav_Menu.findItem(R.id.nav_login).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);

            nav_Menu.findItem(R.id.nav_myprofile).setEnabled(true);
            nav_Menu.findItem(R.id.nav_changepassword).setEnabled(true);
            // Bonus shows only when both usertype and userverify equal the string "1", so a value
            // such as "01" keeps it hidden.
            if(sessionManager.getUserDetails().get("usertype").equals("1") && sessionManager.getUserDetails().get("userverify").equals("1"))
                nav_Menu.findItem(R.id.nav_bonus).setVisible(true);
            else
                nav_Menu.findItem(R.id.nav_bonus).setVisible(false);

            nav_Menu.findItem(R.id.nav_wallet).setEnabled(true);
            nav_Menu.findItem(R.id.nav_playgame).setEnabled(true);
            nav_Menu.findItem(R.id.nav_mybiddings).setEnabled(true);
            nav_Menu.findItem(R.id.nav_withdrawalamount).setEnabled(true);
            nav_Menu.findItem(R.id.nav_withdrawalcomamount).setEnabled(true);
            nav_Menu.findItem(R.id.nav_oldrecords).setEnabled(true);
            nav_Menu.findItem(R.id.nav_mywins).setEnabled(true);
            nav_Menu.findItem(R.id.nav_statement).setEnabled(true);
            nav_Menu.findItem(R.id.nav_commission).setEnabled(true);
            nav_Menu.findItem(R.id.nav_inviteandearn).setEnabled(true);
            nav_Menu.findItem(R.id.nav_rates).setEnabled(true);
            nav_Menu.findItem(R.id.nav_enquiry).setEnabled(true);
            nav_Menu.findItem(R.id.nav_videos).setEnabled(true);
            nav_Menu.findItem(R.id.nav_notifications).setEnabled(true);
            nav_Menu.findItem(R.id.nav_setting_notif).setVisible(true);
            nav_Menu.findItem(R.id.nav_wallet_utr).setEnabled(true);

        }

    }

    /**
     * The ids are compared in an if/else chain rather than a switch, which is what this lint
     * suppression covers.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each branch opens one screen. Enquiry opens the chat instead, and logout asks for
        // confirmation first. Every path then closes the drawer and returns true, which shows the
        // tapped item as selected.
        final int id = item.getItemId();
        Intent intent;

        if (id == R.id.nav_login) {
            intent = new Intent(context, RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_myprofile) {
            intent = new Intent(context, MyProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_changepassword) {
            Intent intentChangePassword = new Intent(context, ChangePasswordActivity.class);
            startActivity(intentChangePassword);
        } else if (id == R.id.nav_playgame) {
            intent = new Intent(context, GameListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_bonus) {
            intent = new Intent(context, BonusActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_wallet) {
            intent = new Intent(context, WalletNewActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_wallet_utr) {
            intent = new Intent(context, WalletUtrNumberActivity.class);
            startActivity(intent);
        }  else if (id == R.id.nav_withdrawalamount) {
            intent = new Intent(context, WithdrawalActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_withdrawalcomamount) {
            intent = new Intent(context, WithdrawalComActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mybiddings) {
            intent = new Intent(context, MyBiddingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_statement) {
            intent = new Intent(context, StatementActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_commission) {
            intent = new Intent(context, CommissionActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_inviteandearn) {
            intent = new Intent(context, ReferEarnActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mywins) {
            intent = new Intent(context, MyWinsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_oldrecords) {
            intent = new Intent(context, OldRecordsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_rates) {
            intent = new Intent(context, RatesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_enquiry) {
            openWhatsappApp();
        } else if (id == R.id.nav_videos) {
            intent = new Intent(context, VideosActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_notifications) {
            intent = new Intent(context, NotificationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("LOGOUT");
            builder.setMessage("Are you really want to logout");
            // The logout only runs after "Yes" is tapped. Cancel just closes the dialog.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    sessionManager.logoutUser();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        // Runs for every item, including logout, so the drawer is already shut while the
        // confirmation dialog is open.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not present, so the result
     * is true only if the lookup returns normally.
     */
    private boolean whatsappInstalledOrNot() {
        boolean app_installed = false;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setNavigationItems();
        setBalance();
    }

    /**
     * The progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void getHomeData() {
        progressDialog.show();

        String url ="https://game-portal.example/appuser5/getHomeData/";
        HashMap<String, String> params = new HashMap<>();

        // "getNumber" is sent only when the local table was empty, and "getSlider" is sent on
        // every call.
        if(isEmptyTable) {
            params.put("getNumber", "1");
        }

        params.put("getSlider", "1");

        VolleyApi volleyApi = new VolleyApi(context, url,params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // The same flag controls the insert, so the response is expected to contain
                    // "numbers" only when it was requested.
                    if (isEmptyTable) {
                        databaseNumber.insertNumbers(jsonObject.getJSONArray("numbers"));
                    }

                    // The amounts are stored in the session first and setBalance reads them back,
                    // so the labels and the session show the same values.
                    sessionManager.updateUserAmount(jsonObject.getString("wallet"),jsonObject.getString("commission"),jsonObject.getString("win_amount"));
                    setBalance();

                    String start_time, end_time, draw_time;

                    // Times arrive in 24-hour "HH:mm:ss" form and are shown as "hh:mm a". For
                    // example, "13:30:00" is displayed as "01:30 PM".
                    SimpleDateFormat sdfinput = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfoutput = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    JSONArray jsonArrayResults = jsonObject.getJSONArray("results");
                    JSONArray jsonArrayOldResults = jsonObject.getJSONArray("old_results");
                    // Each result is paired with the old_results entry at the same index. If
                    // old_results has fewer entries, getJSONObject throws and the outer catch
                    // shows "Something went wrong."
                    for(int i=0; i<jsonArrayResults.length(); i++) {
                        JSONObject jsonObjectResults = jsonArrayResults.getJSONObject(i);
                        JSONObject jsonObjectOldResults = jsonArrayOldResults.getJSONObject(i);
                        // A time that does not match "HH:mm:ss" makes parse throw, and that too
                        // ends in the outer catch.
                        start_time = sdfoutput.format(sdfinput.parse(jsonObjectResults.getString("start_time")));
                        end_time = sdfoutput.format(sdfinput.parse(jsonObjectResults.getString("end_time")));
                        draw_time = sdfoutput.format(sdfinput.parse(jsonObjectResults.getString("draw_time")));

                        ResultsModel resultsModel = new ResultsModel(jsonObjectResults.getString("game_name"),start_time,end_time
                                        ,jsonObjectResults.getString("show_result"),draw_time,jsonObjectResults.getString("haru_num")
                                        ,jsonObjectResults.getString("dhai_num"),jsonObjectResults.getString("double_num")
                                        ,jsonObjectResults.getString("teenpatti_num"),jsonObjectOldResults.getString("haru_num")
                                        ,jsonObjectOldResults.getString("dhai_num"),jsonObjectOldResults.getString("double_num")
                                        ,jsonObjectOldResults.getString("teenpatti_num"));
                        resultsList.add(resultsModel);
                    }

                    // The adapter is attached only when at least one result arrived. With none,
                    // the list is left without an adapter.
                    if(resultsList.size() > 0) {
                        ResultsAdapter ra = new ResultsAdapter(context);
                        ra.resultsList = resultsList;
                        rvResults.setAdapter(ra);
                    }

                    // Saved so that later chat openings, from the label or from the enquiry item,
                    // use the number from the server.
                    contact_no = jsonObject.getJSONObject("home_text").getString("contact_no");
                    txtWhatsapp.setText(contact_no);

                    // The server text is placed inside a left-scrolling marquee element unchanged,
                    // so any markup in it is rendered.
                    String text = "<html><body>"
                            + "<MARQUEE direction=\"left\">" + jsonObject.getJSONObject("home_text").getString("text") + "</MARQUEE>"
                            + "</body></html>";
                    wvText.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

                    JSONArray jsonArraySlider = jsonObject.getJSONArray("slider");
                    for(int i=0; i<jsonArraySlider.length(); i++) {
                        JSONObject jsonObjectSlider = jsonArraySlider.getJSONObject(i);
                        // Slider entries keep id, image and link, and the fourth argument is
                        // passed as null.
                        sliderList.add(new SliderModel(jsonObjectSlider.getString("id"),jsonObjectSlider.getString("image"), jsonObjectSlider.getString("link"), null));
                    }
                    // homeSlider runs only when there are slides, because it marks dots[0] as
                    // selected.
                    if(sliderList.size() > 0) {
                        homeSlider();
                    }

                    JSONArray jsonArrayPopup = jsonObject.getJSONArray("popup");
                    for(int i=0; i<jsonArrayPopup.length(); i++) {
                        JSONObject jsonObjectPopup = jsonArrayPopup.getJSONObject(i);
                        popupList.add(new SliderModel(jsonObjectPopup.getString("id"),jsonObjectPopup.getString("image"), jsonObjectPopup.getString("link"), null));
                    }

                    // The popup shows only on a launch from the splash screen and only when the
                    // response contains popup items.
                    if(popupList.size() > 0 && from_splash) {
                        from_splash = false;
                        showDialogPopupImage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // On a request error the progress dialog closes and the error text is shown in a
                // snackbar on the root layout.
                progressDialog.dismiss();
                DisplayMessage displayMessage = new DisplayMessage();
                displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Attaches the slider adapter, adds one dot per page, keeps the dots in step with the current
     * page and starts the auto-advance.
     */
    private void homeSlider() {

        pager_slider = findViewById(R.id.vpSlider);
        sliderCountDots = findViewById(R.id.sliderCountDots);

        SliderAdapter homeSliderAdapter = new SliderAdapter(context);
        homeSliderAdapter.sliderList = sliderList;
        pager_slider.setAdapter(homeSliderAdapter);

        pager_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to unselected, and then only the current position is
                // highlighted. This is in range because the dots array has the adapter's count.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual drag restarts both timers, so the next automatic move comes a full
                // interval later. currentPage is not updated from the drag, so the auto-advance
                // carries on from its own counter.
                if (state == ViewPager.SCROLL_STATE_DRAGGING){
                    stopSwipe();
                    startSwipe();
                }
            }
        });
        dotsCount = homeSliderAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each dot gets 4 pixels of space on its left and right.
            params.setMargins(4, 0, 4, 0);

            sliderCountDots.addView(dots[i], params);
        }
        // The pager starts on page 0, so the first dot starts highlighted.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));

        // Auto start
        startSwipe();
    }

    /**
     * For example, with 3 slides and currentPage at 0, the first run shows page 0 and sets the
     * counter to 1. Later runs show 1 and 2, the counter wraps from 3 to 0, and the cycle repeats.
     */
    private void startSwipe() {
        // The Handler binds to the looper of the thread calling startSwipe, the main thread here,
        // so the runnable changes the pager on the UI thread.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                pager_slider.setCurrentItem(currentPage, true);
                currentPage++;
                if(currentPage >= sliderList.size()) {
                    currentPage = 0;
                }
            }
        };

        handler.postDelayed(runnable, delayMillis);
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own background thread, so it only posts the
                // runnable to the handler and never touches the pager directly.
                handler.post(runnable);
            }
        }, delay, period);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the swipe timer runs on its own thread and would go on posting to the closed screen
        if (swipeTimer != null) {
            stopSwipe();
        }
    }

    /**
     * Removes the pending runnable from the handler queue and cancels the timer. A cancelled Timer
     * cannot be scheduled again, which is why startSwipe always creates a new one.
     */
    private void stopSwipe() {
        handler.removeCallbacks(runnable);
        swipeTimer.cancel();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showDialogPopupImage() {
        final View viewp = getLayoutInflater().inflate(R.layout.dialog_popup_image, null);
        final AppCompatImageButton btnClose = viewp.findViewById(R.id.btnClose);
        final AppCompatImageView imgPopup = viewp.findViewById(R.id.imgPopup);

        final SliderModel sliderModel = popupList.get(0);

        // An image value starting with "http" is loaded as it is. Any other value is treated as a
        // path and appended to the site's base address, so "img/a.jpg" loads from that base plus
        // "img/a.jpg".
        if(sliderModel.getImage().startsWith("http")) {
            Glide.with(context).load(sliderModel.getImage()).into(imgPopup);
        } else {
            Glide.with(context).load("https://game-portal.example/" + sliderModel.getImage()).into(imgPopup);
        }

        imgPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the link opens, so returning from the browser tab does
                // not bring the popup back.
                if(dialogPopup.isShowing())
                    dialogPopup.dismiss();

                // An empty link makes a tap on the image only close the dialog.
                if(!(sliderModel.getLink().equals(""))) {
                    Uri uri = Uri.parse(sliderModel.getLink());
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    // Any exception from launching the tab is dropped, so the dialog just closes
                    // and nothing opens.
                    try{
                        customTabsIntent.launchUrl(context, uri);
                    }catch (Exception e){ }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogPopup.isShowing())
                    dialogPopup.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewp);
        // Back presses and touches outside do not close the popup, so the close button or a tap on
        // the image are the only ways out.
        builder.setCancelable(false);
        // The listeners above read dialogPopup when tapped, and it is assigned here before show,
        // so it is already set by the time a tap can happen.
        dialogPopup = builder.create();
        dialogPopup.show();

    }

    private void setBalance() {
        // The amounts are read from the session as strings. A stored wallet value of "250" is
        // shown as "Wallet : 250", and a missing value prints as "null".
        String wallet = sessionManager.getUserDetails().get("wallet");
        String win = sessionManager.getUserDetails().get("win");
        String commission = sessionManager.getUserDetails().get("commission");
        txtWalletBalance.setText("Wallet : "+wallet);
        txtWinAmount.setText("Win : "+ win);
        txtCommission.setText("Commission : "+ commission);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms calls finishAffinity, which closes this activity and those
        // below it in the same task. The first press only arms the flag, shows the hint and posts
        // a reset of the flag after 2000 ms.
        if (doublePressForExit) {
            finishAffinity();
        } else {
            doublePressForExit = true;
            Toast.makeText(this, "Press again to exit.", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doublePressForExit = false;
                }
            }, 2000);
        }
    }

}
