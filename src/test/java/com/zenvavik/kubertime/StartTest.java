/*
 * Robolectric checks of the start path through helpers inherited from AppTest. The splash must
 * hand over to Home carrying the backend's data. Opening Home twice must not multiply Volley's
 * network threads. Taking Home down must cancel its slider Timer.
 */
package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeWithTheBackendsData() {
        SplashActivity splash = start(SplashActivity.class);
        // By the time start returns, the splash has already called finish, and next then picks up
        // the Home intent it launched.
        assertTrue(splash.isFinishing());
        HomeActivity home = next(HomeActivity.class);
        assertEquals("splash", home.getIntent().getStringExtra("from"));
        assertEquals("9876543210", text(home, R.id.txtWhatsapp));
        RecyclerView results = home.findViewById(R.id.rvResults);
        assertEquals(3, results.getAdapter().getItemCount());
        // the server's 24-hour times, noon included
        assertTrue(shows(home, "Kuber Day\n (12:00 PM-01:30 PM)"));
    }

    @Test
    public void requestsShareOneQueue() {
        openHome();
        openHome();
        // This counts every live thread in the JVM whose class is Volley's NetworkDispatcher. One
        // RequestQueue starts four by default, so more than four after two Home openings would
        // mean a queue per screen.
        long dispatchers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
        assertTrue(dispatchers + " dispatcher threads", dispatchers <= 4);
    }

    @Test
    public void closingHomeStopsTheSliderTimer() throws Exception {
        start(SplashActivity.class);
        // Home is built with a controller here, rather than through start, so the test can drive
        // pause, stop and destroy itself.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextIntent()).setup();
        settle();
        // swipeTimer is private and read by reflection, so renaming the field breaks this test.
        Field field = HomeActivity.class.getDeclaredField("swipeTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(home.get());
        home.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled. That
        // proves one of pause, stop or destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
