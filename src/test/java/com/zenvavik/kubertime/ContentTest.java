/*
 * Robolectric tests for the app's content screens: refer and earn, referred users, bonus,
 * commission, notifications, statement, videos and blogs. Each test sets up replies on the
 * scriptable backend inherited from AppTest, signs a user in or not, and opens a screen through
 * Home's drawer or starts it directly. It then checks three things: rows laid out in the screen's
 * lists, intents the screen fires, and state left in the local database, the backend's user record
 * and its list of recorded calls. The open, row, count and html helpers keep those checks short.
 * backend.on swaps one endpoint's reply to feed a screen malformed or paged data.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.navigation.NavigationView;
import com.zenvavik.kubertime.activity.BlogActivity;
import com.zenvavik.kubertime.activity.BlogDetailActivity;
import com.zenvavik.kubertime.activity.BonusActivity;
import com.zenvavik.kubertime.activity.CommissionActivity;
import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.NotificationActivity;
import com.zenvavik.kubertime.activity.OTPVerificationActivity;
import com.zenvavik.kubertime.activity.ReferEarnActivity;
import com.zenvavik.kubertime.activity.ReferredUsersActivity;
import com.zenvavik.kubertime.activity.RegisterActivity;
import com.zenvavik.kubertime.activity.SplashActivity;
import com.zenvavik.kubertime.activity.StatementActivity;
import com.zenvavik.kubertime.activity.VideoPlayerActivity;
import com.zenvavik.kubertime.activity.VideosActivity;
import com.zenvavik.kubertime.utils.DatabaseNumber;
import com.zenvavik.kubertime.utils.SessionManager;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;


/** Refer & earn, referred users, bonus, commission, notifications, statement, videos and blogs. */
public class ContentTest extends AppTest {

    /** Home's drawer item, and the screen it opens. */
    private <T extends Activity> T open(int item, Class<T> screen) {
        // The drawer tap must come first: next then returns the screen that tap started, so
        // swapping the two lines would look for a screen that has not been launched.
        drawer(openHome(), item);
        return next(screen);
    }

    /** The row of the list at this position, laid out. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        // A RecyclerView binds no view holders until it is measured and laid out. The fixed 480 by
        // 4000 pixel size makes this happen, since otherwise findViewHolderForAdapterPosition
        // returns null and the itemView access throws. A position whose row does not fit in the
        // 4000 pixels is also left unbound and fails the same way.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // A screen whose reply has not arrived, or was rejected, may have set no adapter yet, so a
        // null adapter counts as zero rows instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String html(Activity activity, int id) {
        // Reads the markup the screen passed to loadDataWithBaseURL on that WebView. It only works
        // for content loaded that way, because the shadow has nothing to return otherwise.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    // ---- refer & earn

    @Test
    public void referEarnStoresTheContactsAndSharesBySms() throws Exception {
        // signIn returns the backend's JSON record for that user, so the referral code and the
        // shared-contact marks can be compared against it directly.
        JSONObject user = signIn("9000000001");
        ReferEarnActivity refer = open(R.id.nav_inviteandearn, ReferEarnActivity.class);

        assertEquals(user.getString("ownreferal"), text(refer, R.id.txtReferalCode));
        assertEquals("Invite your friends to Kuber Time.", text(refer, R.id.txtInfo1));
        assertEquals("You earn a commission on the games your friends play.", text(refer, R.id.txtInfo3));
        // A fresh DatabaseNumber reads the same local store the screen filled, which shows the two
        // contacts and the backend's stamp were saved, not only shown.
        DatabaseNumber database = new DatabaseNumber(app);
        assertEquals(2, database.getWorksetu().size());
        assertEquals("2024-05-01 10:00:00", database.getWorksetuDate());
        // Laying out the list binds every row at once, so text in the second row, such as Asha
        // Patel, is also on screen for shows to find.
        View ravi = row(refer, R.id.rvWorksetu, 0);
        assertTrue(shows(refer, "Asha Patel"));

        // Sharing the first contact by SMS also marks that contact as shared in two places: the
        // local row, so getWorksetuDelete("1") gives "1" while the untouched contact 2 still gives
        // "0", and the backend record under worksetu_shared.
        tap(ravi.findViewById(R.id.imgShare));
        Intent sms = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9876500001", sms.getDataString());
        assertEquals("Install Kuber Time from https://app.example/ and register with my referal code - "
                + user.getString("ownreferal"), sms.getStringExtra("sms_body"));
        assertEquals("1", database.getWorksetuDelete("1"));
        assertEquals("0", database.getWorksetuDelete("2"));
        assertTrue(user.getJSONObject("worksetu_shared").has("1"));

        // the code itself is shared through any app
        tap(refer, R.id.txtReferalCode);
        assertTrue(nextIntent().getStringExtra(Intent.EXTRA_TEXT).endsWith(" - " + user.getString("ownreferal")));
    }

    @Test
    public void referInfoSendsTheContactsOnlyForAStaleCopyLessTheSharedOnes() throws Exception {
        JSONObject user = signIn("9000000001");
        ReferEarnActivity refer = open(R.id.nav_inviteandearn, ReferEarnActivity.class);
        // The first share is consumed here so the second tap below can be told apart from it.
        tap(row(refer, R.id.rvWorksetu, 0).findViewById(R.id.imgShare));
        nextIntent();

        // a shared row is not reported again, but the SMS still goes out
        tap(row(refer, R.id.rvWorksetu, 0).findViewById(R.id.imgShare));
        assertEquals("smsto:9876500001", nextIntent().getDataString());
        // One saveWorksetuShare call across two taps: a row already marked shared is not reported
        // again.
        assertEquals(1, backend.calls.stream().filter(call -> call.endpoint.equals("saveWorksetuShare")).count());

        // the stored copy is current: nothing is sent, the stored rows (and their marks) stay
        ReferEarnActivity again = start(ReferEarnActivity.class);
        // Restarting sends the stored stamp as cdate. The backend treats it as current, so both
        // stored rows and the shared mark on contact 1 survive.
        assertEquals("2024-05-01 10:00:00", backend.calls.get(backend.calls.size() - 1).param("cdate"));
        assertEquals(2, count(again, R.id.rvWorksetu));
        assertEquals("1", new DatabaseNumber(app).getWorksetuDelete("1"));

        // a phone with no stored copy gets the contacts not yet shared
        app.deleteDatabase("kuber_time");
        ReferEarnActivity fresh = start(ReferEarnActivity.class);
        assertEquals("", backend.calls.get(backend.calls.size() - 1).param("cdate"));
        assertEquals(1, count(fresh, R.id.rvWorksetu));
        assertTrue(shows(fresh, "Asha Patel"));
        assertEquals(1, user.getJSONObject("worksetu_shared").length());
    }

    @Test
    public void whatsappShareNeedsTheApp() throws Exception {
        signIn("9000000001");
        ReferEarnActivity refer = open(R.id.nav_inviteandearn, ReferEarnActivity.class);

        // Row 1 is contact 2. With no matching package installed, the tap shows a toast and fires
        // no intent, yet the assertion below shows the contact is still marked shared.
        tap(row(refer, R.id.rvWorksetu, 1).findViewById(R.id.imgWhatsapp));
        assertEquals("Whatsapp is not installed. Please install whatsapp", lastToast());
        assertNull(nextIntent());
        assertEquals("1", new DatabaseNumber(app).getWorksetuDelete("2"));

        // Installing only the business variant's package is enough: the share intent is then
        // addressed to that package. The row's number goes into the link with 91 in front of it.
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        shadowOf(app.getPackageManager()).installPackage(business);
        tap(row(refer, R.id.rvWorksetu, 1).findViewById(R.id.imgWhatsapp));
        Intent whatsapp = nextIntent();
        assertEquals("com.whatsapp.w4b", whatsapp.getPackage());
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=919876500002&text=Install"));
    }

    // ---- referred users

    @Test
    public void referredUsersListsWhoRegisteredWithTheCode() throws Exception {
        JSONObject referrer = signIn("9000000001");
        // A verified user who registered without any code must not show up in the referrer's list.
        backend.addUser("Not Referred", "9000000009", "secret1", "").put("verified", true);

        // a friend's phone: Register with the code, then the OTP
        SessionManager session = new SessionManager(app);
        // Clearing the app's shared preferences drops the session, so this phone acts as the
        // friend's phone and can register a new account.
        app.getSharedPreferences("kuber_time_SharedPref", 0).edit().clear().commit();
        drawer(openHome(), R.id.nav_login);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.etFullName, "Friend One");
        type(register, R.id.etMobileNo, "9000000002");
        type(register, R.id.etPassword, "secret2");
        type(register, R.id.etReferalCode, referrer.getString("ownreferal"));
        tap(register, R.id.btnRegister);
        OTPVerificationActivity otp = next(OTPVerificationActivity.class);
        type(otp, R.id.etOTP, backend.otps.get("9000000002"));
        tap(otp, R.id.btnVerifyOTP);
        next(HomeActivity.class);

        // back on the referrer's phone
        session.setUserDetails(referrer.getString("id"), referrer.getString("name"), "9000000001", "1", "1",
                referrer.getString("ownreferal"), referrer.getString("deviceid"));
        ReferEarnActivity refer = open(R.id.nav_inviteandearn, ReferEarnActivity.class);
        tap(refer, R.id.btnReferredUsers);
        ReferredUsersActivity referred = next(ReferredUsersActivity.class);

        // Exactly one row: the friend who used the code, not the user added without one.
        assertEquals(1, count(referred, R.id.rvReferredUsers));
        row(referred, R.id.rvReferredUsers, 0);
        assertTrue(shows(referred, "User ID - " + backend.userByMobile("9000000002").getString("id")));
        assertTrue(shows(referred, "Friend One"));
    }

    @Test
    public void referredUsersComePageByPageOnScroll() throws Exception {
        JSONObject referrer = signIn("9000000001");
        // Twelve verified users with the referrer's code, numbered 10 to 21, plus one unverified
        // user. The first page shows 10. After the scroll 12 are shown, not 13, so unverified
        // users are never listed.
        for (int i = 10; i < 22; i++) {
            backend.addUser("Friend " + i, "90000000" + i, "secret1", referrer.getString("ownreferal")).put("verified", true);
        }
        backend.addUser("Unverified", "9000000099", "secret1", referrer.getString("ownreferal"));
        ReferredUsersActivity referred = start(ReferredUsersActivity.class);
        assertEquals(10, count(referred, R.id.rvReferredUsers));

        scrollToEnd(referred);
        assertEquals(12, count(referred, R.id.rvReferredUsers));
        // The second request asks from offset 10, the count already shown. Once it lands, the
        // progress bar is hidden again.
        assertEquals("10", backend.calls.get(backend.calls.size() - 1).param("offset"));
        assertEquals(View.GONE, referred.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aReferredUsersPageWithABadEntryAddsNoRows() throws Exception {
        JSONObject referrer = signIn("9000000001");
        for (int i = 10; i < 20; i++) {
            backend.addUser("Friend " + i, "90000000" + i, "secret1", referrer.getString("ownreferal")).put("verified", true);
        }
        ReferredUsersActivity referred = start(ReferredUsersActivity.class);
        assertEquals(10, count(referred, R.id.rvReferredUsers));

        // the next page's second entry has no name
        JSONObject late = new JSONObject().put("id", "2001").put("name", "Late Friend");
        // The page's first entry is valid and the second lacks a name. The whole page is rejected
        // with the error message, so the valid entry is not added either and the count stays at
        // 10.
        backend.on("getReferredUsers", call -> Backend.result("1").put("referred_users",
                new JSONArray().put(late).put(new JSONObject().put("id", "2002"))));
        scrollToEnd(referred);
        assertTrue(shows(referred, "Something went wrong."));
        assertEquals(10, count(referred, R.id.rvReferredUsers));

        // With both entries valid, the retry still sends offset 10, because the failed page added
        // nothing. Both rows then arrive, 10 + 2 = 12.
        backend.on("getReferredUsers", call -> Backend.result("1").put("referred_users",
                new JSONArray().put(late).put(new JSONObject().put("id", "2002").put("name", "Later Friend"))));
        scrollToEnd(referred);
        assertEquals(12, count(referred, R.id.rvReferredUsers));
        assertEquals("10", backend.calls.get(backend.calls.size() - 1).param("offset"));
    }

    private void scrollToEnd(ReferredUsersActivity referred) {
        NestedScrollView scroll = referred.findViewById(R.id.nestedScroll);
        // The inner list is laid out first so its full height is known. The outer scroll view is
        // then held to 200 pixels, shorter than the content, and scrollTo with a huge value lands
        // at the bottom. settle lets the paging request and its reply run.
        row(referred, R.id.rvReferredUsers, 0);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 200);
        scroll.scrollTo(0, 100000);
        settle();
    }

    // ---- bonus

    @Test
    public void bonusShowsTheFiguresAndItsRows() throws Exception {
        signIn("9000000001");
        BonusActivity bonus = open(R.id.nav_bonus, BonusActivity.class);

        // The bonus figures come from the reply's HTML, which the screen loads into the WebView.
        // The single row shows its amount with a plus sign, its date and its time.
        assertTrue(html(bonus, R.id.wvDetail).contains("<p>Joining bonus: 50 Points</p>"));
        assertEquals(1, count(bonus, R.id.rvStatement));
        row(bonus, R.id.rvStatement, 0);
        assertTrue(shows(bonus, "Joining bonus"));
        assertTrue(shows(bonus, "+ 50"));
        assertTrue(shows(bonus, "01-05-2024"));
        assertTrue(shows(bonus, "10:15 AM"));
    }

    @Test
    public void bonusIsOnlyForAVerifiedUserOfType1() throws Exception {
        JSONObject user = signIn("9000000001");
        SessionManager session = new SessionManager(app);
        // Each case is {fourth setUserDetails argument, fifth argument, expected visibility}. The
        // drawer's bonus item shows only for "1","1". The assert message, for example "01", names
        // the case that failed.
        String[][] cases = {{"1", "1", "true"}, {"0", "1", "false"}, {"1", "0", "false"}};
        for (String[] c : cases) {
            session.setUserDetails(user.getString("id"), "Test User", "9000000001", c[0], c[1],
                    user.getString("ownreferal"), user.getString("deviceid"));
            HomeActivity home = openHome();
            boolean visible = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_bonus).isVisible();
            assertEquals(c[0] + c[1], Boolean.parseBoolean(c[2]), visible);
        }
    }

    @Test
    public void bonusVoiceIconComesBackWhenThereIsNothingToPlay() throws Exception {
        signIn("9000000001");
        List<Throwable> crashes = crashes();
        BonusActivity bonus = open(R.id.nav_bonus, BonusActivity.class);
        View root = bonus.findViewById(R.id.rlRoot);
        // The default reply has no voice clip, so the tap must hand the icon straight back.
        tap(bonus, R.id.imgVoice);
        waitForVoiceIcon(root);

        // the clip's download fails, then one is removed by the system
        backend.data.getJSONObject("content").getJSONObject("bonus").put("voice_url", "uploads/voice/bonus.mp3");
        BonusActivity withClip = open(R.id.nav_bonus, BonusActivity.class);
        View clipRoot = withClip.findViewById(R.id.rlRoot);
        tap(withClip, R.id.imgVoice);
        // With a clip URL the tap starts a download. A failed download reports an error and
        // restores the icon. Status 0, neither success nor failure, must restore the icon too.
        endDownload(withClip, DownloadManager.STATUS_FAILED);
        waitForVoiceIcon(clipRoot);
        assertTrue(shows(withClip, "Something went wrong."));
        tap(withClip, R.id.imgVoice);
        endDownload(withClip, 0);
        waitForVoiceIcon(clipRoot);

        // a copy on the phone that can't be played
        File clip = new File(withClip.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/bonus.mp3");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(clip)), new IOException("not audio"));
        tap(withClip, R.id.imgVoice);
        waitForVoiceIcon(clipRoot);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void malformedRepliesAreReported() throws Exception {
        signIn("9000000001");
        // Each reply below lacks fields its screen reads, and each screen must show the generic
        // error instead of failing: bonus, blogs, commission and Home.
        backend.on("myBonus", call -> Backend.result("1").put("voice_url", "").put("content", "<p>Bonus</p>"));
        assertTrue(shows(open(R.id.nav_bonus, BonusActivity.class), "Something went wrong."));

        backend.on("getBlogs", call -> new JSONObject().put("blogs", new JSONArray().put(new JSONObject().put("id", "1"))));
        assertTrue(shows(start(BlogActivity.class), "Something went wrong."));
        backend.on("myCommissions", call -> Backend.result("1"));
        assertTrue(shows(start(CommissionActivity.class), "Something went wrong."));
        backend.on("getHomeData", call -> Backend.result("1"));
        assertTrue(shows(openHome(), "Something went wrong."));
    }

    // ---- commission

    @Test
    public void commissionListsTheEntries() throws Exception {
        JSONObject user = signIn("9000000001");
        // A whole balance first shows without decimals, "20 Points". After the reload tap, 32.5
        // shows with two decimals, "32.50 Points".
        user.put("commission", 20.0);
        CommissionActivity commission = open(R.id.nav_commission, CommissionActivity.class);

        assertEquals("20 Points", text(commission, R.id.txtCommission));
        assertEquals(2, count(commission, R.id.rvCommission));
        row(commission, R.id.rvCommission, 1);
        assertTrue(shows(commission, "7.5 Points"));
        assertTrue(shows(commission, "03-05-2024"));
        assertTrue(shows(commission, "06:30 PM"));
        assertTrue(shows(commission, "12.5 Points"));
        assertTrue(shows(commission, "12:05 PM"));

        // a tap on the balance reloads it alone
        user.put("commission", 32.5);
        // The tap on the balance makes exactly one backend call, and the commission list keeps its
        // two rows.
        int calls = backend.calls.size();
        tap(commission, R.id.txtCommission);
        assertEquals("32.50 Points", text(commission, R.id.txtCommission));
        assertEquals(calls + 1, backend.calls.size());
        assertEquals(2, count(commission, R.id.rvCommission));
    }

    // ---- notifications

    @Test
    public void notificationsListsTheBackendsNotifications() throws Exception {
        signIn("9000000001");
        NotificationActivity notifications = open(R.id.nav_notifications, NotificationActivity.class);

        assertEquals(View.VISIBLE, notifications.findViewById(R.id.rvNotifications).getVisibility());
        assertEquals(2, count(notifications, R.id.rvNotifications));
        // Row 0 has no message or image, so both views are hidden. Row 1 carries an image, so its
        // image view is shown.
        View offer = row(notifications, R.id.rvNotifications, 0);
        View results = row(notifications, R.id.rvNotifications, 1);
        assertTrue(shows(notifications, "New offer"));
        assertTrue(shows(notifications, "Today's results are out."));
        assertTrue(shows(notifications, "02-05-2024"));
        assertEquals(View.GONE, offer.findViewById(R.id.txtMessage).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.imgNotification).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.imgNotification).getVisibility());
    }

    @Test
    public void aNotificationOpensItsLinkOnlyWithMenu0() throws Exception {
        signIn("9000000001");
        NotificationActivity notifications = open(R.id.nav_notifications, NotificationActivity.class);

        // Row 1 fires no intent. Row 0 opens its link with ACTION_VIEW.
        tap(row(notifications, R.id.rvNotifications, 1).findViewById(R.id.rlNotification));
        assertNull(nextIntent());
        tap(row(notifications, R.id.rvNotifications, 0).findViewById(R.id.rlNotification));
        Intent link = nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://game-portal.example/offers", link.getDataString());

        // none at all: the empty view instead of the list
        backend.data.getJSONObject("content").put("notifications", new JSONArray());
        NotificationActivity none = start(NotificationActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.llEmptyNotifications).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.rvNotifications).getVisibility());
    }

    // ---- statement

    @Test
    public void statementListsTheUsersRows() throws Exception {
        JSONObject user = signIn("9000000001");
        // Three statement rows are added, and they come back in reverse order of adding, so the
        // reject row added last sits at position 0. Added amounts carry "+" and withdrawals "-",
        // while the rejected amount is shown without a sign. Only the withdraw row with an account
        // number shows its account line, and the Rejected status is drawn in red.
        backend.addStatement(user, "add", 500, "", "Approved", "UPI", "null");
        backend.addStatement(user, "withdraw", 200, "Withdraw request", "Pending", "Bank", "123456789");
        backend.addStatement(user, "reject", 150, "Withdraw request", "Rejected", "Bank", "");
        StatementActivity statement = open(R.id.nav_statement, StatementActivity.class);

        assertEquals(3, count(statement, R.id.rvStatement));
        View reject = row(statement, R.id.rvStatement, 0);
        View withdraw = row(statement, R.id.rvStatement, 1);
        row(statement, R.id.rvStatement, 2);
        assertTrue(shows(statement, "+ 500"));
        assertTrue(shows(statement, "Approved"));
        assertTrue(shows(statement, "- 200"));
        assertTrue(shows(statement, "A/C No.: 123456789"));
        assertTrue(shows(statement, "150"));
        assertEquals(app.getColor(R.color.red), ((TextView) reject.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals(View.GONE, reject.findViewById(R.id.txtAccNumber).getVisibility());
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.txtAccNumber).getVisibility());
    }

    @Test
    public void statementWithoutRowsSaysSo() throws Exception {
        signIn("9000000001");
        StatementActivity statement = open(R.id.nav_statement, StatementActivity.class);
        assertTrue(shows(statement, "No statement found."));
        // No rows gives the empty message and zero adapter items, rather than a missing adapter
        // only.
        assertEquals(0, count(statement, R.id.rvStatement));
    }

    // ---- videos

    @Test
    public void videosOpenThePlayer() throws Exception {
        signIn("9000000001");
        VideosActivity videos = open(R.id.nav_videos, VideosActivity.class);

        assertEquals(2, count(videos, R.id.rvVideos));
        View play = row(videos, R.id.rvVideos, 1);
        assertTrue(shows(videos, "How to add points"));
        // The second video's play button opens the player, which hands the video's URL to its
        // VideoView.
        tap(play.findViewById(R.id.btnPlayVideo));
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        assertEquals("https://app.example/videos/play.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void aVideoWithoutUrlIsNotPlayed() throws Exception {
        signIn("9000000001");
        // A blank URL still opens the player, but it finishes at once and shows a toast.
        backend.data.getJSONObject("content").getJSONArray("videos").getJSONObject(0).put("url", "");
        VideosActivity videos = start(VideosActivity.class);
        tap(row(videos, R.id.rvVideos, 0).findViewById(R.id.btnPlayVideo));
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        assertTrue(player.isFinishing());
        assertEquals("Video is not available.", lastToast());
    }

    // ---- blogs

    @Test
    public void splashOpensTheBlogsAndARowItsDetail() throws Exception {
        // The splash reply's open_screen value "blog" routes straight to the blog list. No one is
        // signed in, so the request carries userid -1.
        backend.data.put("splash", new JSONObject().put("open_screen", "blog"));
        start(SplashActivity.class);
        BlogActivity blogs = next(BlogActivity.class);
        assertEquals("-1", backend.calls.get(backend.calls.size() - 1).param("userid"));

        assertEquals(2, count(blogs, R.id.rvBlogs));
        View first = row(blogs, R.id.rvBlogs, 0);
        assertTrue(shows(blogs, "How results are declared"));
        assertTrue(shows(blogs, "03-05-2024"));
        // A blog row passes its title and image path to the detail screen, which loads the text
        // into the WebView and keeps it visible.
        tap(first.findViewById(R.id.rlBlog));
        BlogDetailActivity detail = next(BlogDetailActivity.class);
        assertEquals("How results are declared", text(detail, R.id.txtTitle));
        assertEquals("images/blog1.png", detail.getIntent().getStringExtra("image"));
        assertTrue(html(detail, R.id.wvDescription).contains("<p>Results are declared at the draw time of each game.</p>"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wvDescription).getVisibility());
    }

    @Test
    public void aBlogWithoutTextHidesIt() {
        // No sign-in is needed here. The second blog has no text, so the detail screen hides its
        // WebView.
        BlogActivity blogs = start(BlogActivity.class);
        tap(row(blogs, R.id.rvBlogs, 1).findViewById(R.id.rlBlog));
        BlogDetailActivity detail = next(BlogDetailActivity.class);
        assertEquals("Kuber Time on your phone", text(detail, R.id.txtTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.wvDescription).getVisibility());
    }
}
