/*
 * Shows a tabbed pager for choosing a theme. The pager's adapter builds one ThemeSelectFragment
 * per tab from the tab's position. The tab strip is bound to the pager so the two stay in step.
 * Back always opens SlideShowImageActivity and closes this screen, rather than returning to
 * whatever screen came before.
 */
package com.dalrolor.themeselect;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrolor.adapter.PagerSlidingTabStrip;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideShowImageActivity;

/**
 * Hosts ThemeSelectFragment's two pages, online themes (0) and local themes (1), in a pager with tabs.
 */
public class ThemeSelectMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_select);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is an inner class that reads the activity's resources while it is built. It
        // must therefore be created here, once the activity exists.
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        // The indicator colour is a packed ARGB int, so a negative value is expected.
        tabStrip.setIndicatorColor(-13388315);
    }

    @Override
    public void onBackPressed() {
        // An explicit start plus finish means back lands on the slideshow screen even if this
        // screen was opened from somewhere else.
        startActivity(new Intent(getApplicationContext(), SlideShowImageActivity.class));
        finish();
    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles = {getResources().getString(R.string.lbl_theme_online),
                getResources().getString(R.string.lbl_theme_local)};

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The tab count follows the title array. A new tab needs a title here and a matching
            // position in ThemeSelectFragment.newInstance.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return ThemeSelectFragment.newInstance(position);
        }
    }
}
