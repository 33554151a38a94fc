package com.zenvavik.kubertime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.google.android.material.navigation.NavigationView;
import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.SplashActivity;
import com.zenvavik.kubertime.utils.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh backend stand-in per test, with the helpers the
 * tests share: starting a screen, following the screen it opens, waiting for the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // a snackbar of an earlier test would hold the queue of the app-wide snackbar manager
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        // The manager is a static singleton; clearing it makes the next snackbar start with an
        // empty queue.
        snackbars.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own backend, loaded from the same data file, so changes made in one
        // test don't reach the next.
        backend = new Backend("stubs/backend/data.json");
        // The address backend.start() returns is stored under kubertime.server before any test
        // starts a screen.
        System.setProperty("kubertime.server", backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Idles the main looper until neither it nor the backend has had anything to do for a while
     * (a reply handled on the main looper may send the next request).
     */
    protected void settle() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Gives up after 15 s of wall time, failing the test instead of hanging.
        while (System.currentTimeMillis() - start < 15000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            // A recent reply restarts the quiet period even when the looper had nothing to run.
            quietSince = Math.max(quietSince, backend.lastAnswerAt);
            // Both must be quiet: a request still in flight would post its reply to the looper
            // after this returns.
            if (backend.inFlight == 0 && System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            // Sleeps so the backend's threads can run; idle() only runs main-looper work.
            pause();
        }
        throw new AssertionError("the network did not settle");
    }

    /** Idles the main looper until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > 15000) throw new AssertionError("timed out waiting");
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the main looper's time go on, up to five seconds, until the condition holds (a snackbar
     * waits for the one before it to leave).
     */
    protected boolean soon(BooleanSupplier condition) {
        for (int i = 0; i < 50; i++) {
            if (condition.getAsBoolean()) return true;
            // Moves the looper's clock, so timed work runs without real waiting: 50 steps of 100
            // ms make 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One last check after the final step.
        return condition.getAsBoolean();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the next screen the app started, or null. */
    protected Intent nextIntent() {
        // Each call takes the intent off the queue, so any given intent is returned only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the screen the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        if (intent == null) throw new AssertionError("no screen was started");
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        // The app's own intent is reused, so its extras and flags reach the new screen.
        return start(expected, intent);
    }

    /** Taps the view and waits for what it sends. */
    protected void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected void tap(View view) {
        view.performClick();
        settle();
    }

    /**
     * Only sets the text: typing sends nothing, so callers tap afterwards.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when a text view on the screen (a snackbar too) shows exactly this text, soon. */
    protected boolean shows(Activity activity, String text) {
        return soon(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View view, String text) {
        // Only an exact match of the whole text counts, not a longer text that contains it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app's background threads throw from now on (such a throw would end the app). */
    protected List<Throwable> crashes() {
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
        // Replaces the process-wide handler, so the list sees only throws after this call.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        return thrown;
    }

    /** Ends the screen's voice downloads with this status (0: the system removes them). */
    protected void endDownload(Activity screen, int status) {
        DownloadManager manager = screen.getSystemService(DownloadManager.class);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Only ids 0 to 99 are looked at; any later download is left as it is.
        for (long id = 0; id < 100; id++) {
            if (downloads.getRequest(id) == null) continue;
            if (status == 0) {
                manager.remove(id);
            } else {
                shadowOf(downloads.getRequest(id)).setStatus(status);
            }
        }
    }

    /** Waits until the voice icon is back in place of its spinner. */
    protected void waitForVoiceIcon(View root) {
        waitFor(() -> root.findViewById(R.id.imgVoice).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.pbVoice).getVisibility() == View.GONE);
    }

    /** The app's start: Splash, then the Home it opens. */
    protected HomeActivity openHome() {
        start(SplashActivity.class);
        return next(HomeActivity.class);
    }

    /** Picks an item of Home's drawer and waits for what it sends. */
    protected void drawer(HomeActivity home, int itemId) {
        NavigationView navigationView = home.findViewById(R.id.navigationView);
        // Calls the listener directly, without opening the drawer, so no animation is involved.
        home.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
        settle();
    }

    /** A verified user on the backend, signed in on the app as the login screen would do it. */
    protected JSONObject signIn(String mobile) throws Exception {
        JSONObject user = backend.addUser("Test User", mobile, "secret1", "");
        user.put("verified", true).put("verify_by", "1");
        // newDevice makes the backend's record hold this device id, which the session then
        // carries.
        String device = backend.newDevice(user);
        // The session is written directly, skipping the login screen and its request.
        new SessionManager(app).setUserDetails(user.getString("id"), user.getString("name"), mobile,
                user.getString("new_user"), user.getString("verify_by"), user.getString("ownreferal"), device);
        return user;
    }
}
