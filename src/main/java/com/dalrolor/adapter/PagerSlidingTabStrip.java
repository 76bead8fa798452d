/*
 * A horizontal row of equal-width text tabs built from a ViewPager's adapter. setViewPager creates
 * the tabs and subscribes to page changes. onDraw paints the indicator under the child whose index
 * equals the pager's current item, so tab i must stay child i.
 */
package com.dalrolor.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page title of a ViewPager, with an indicator line under the current page's tab; tapping a
 * tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Paint starts black, and that colour is used until setIndicatorColor runs.
     */
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; clearing this flag lets the indicator be painted.
        setWillNotDraw(false);
        // Converts 3 dp to pixels, which is 6 px at a density of 2.0.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        // The pager must already have its adapter. The tab count is read only once, so pages added
        // later get no tab.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redrawing makes the indicator follow the selected page, whether it changed by a
                // tab tap or a swipe.
                invalidate();
            }
        });
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(pager.getCurrentItem());
        // The bar spans the current tab from its left to its right edge, across the bottom
        // indicatorHeight pixels of the strip.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
