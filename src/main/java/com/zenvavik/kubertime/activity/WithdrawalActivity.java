package com.zenvavik.kubertime.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenvavik.kubertime.R;

/**
 * Withdrawal of win points, in two tabs: the normal withdrawal (WithdrawalWinFragment) and the
 * instant bank withdrawal (WithdrawalInstantFragment). Both pages are kept, so a request still
 * running on one tab finishes there. Results of the account picker reach the fragment that asked.
 */
public class WithdrawalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Withdrawal");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With two pages, a limit of one keeps the other page's fragment alive whichever tab is
        // shown, so switching tabs never destroys it.
        viewPager.setOffscreenPageLimit(1);
        // Only the visible page is resumed; the other stays started, so work done in onResume runs
        // only for the shown tab.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no fragment for the position, so
                // each call must return a new instance.
                return position == 0 ? new WithdrawalWinFragment() : new WithdrawalInstantFragment();
            }

            @Override
            public int getCount() {
                // Must match the two branches of getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Withdrawal" : "Instant Withdrawal";
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tabs are built from the adapter's page titles, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back instead of going to a parent screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
