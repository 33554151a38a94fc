package com.zenvavik.kubertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavik.kubertime.activity.HomeActivity;
import com.zenvavik.kubertime.activity.SplashActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeWithTheBackendsData() {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(splash.isFinishing());
        HomeActivity home = next(HomeActivity.class);
        assertEquals("splash", home.getIntent().getStringExtra("from"));
        assertEquals("9876543210", text(home, R.id.txtWhatsapp));
        RecyclerView results = home.findViewById(R.id.rvResults);
        assertEquals(3, results.getAdapter().getItemCount());
        // the server's 24-hour times, noon included
        assertTrue(shows(home, "Kuber Day\n (12:00 PM-01:30 PM)"));
    }
}
