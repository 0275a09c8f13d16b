/*
 * Builds a horizontal row of equal-width text tabs from a ViewPager's adapter and keeps the row
 * and the pager in step both ways. A tap on a tab sets the pager's current item, and a page change
 * recolours the tabs through markTab. setViewPager must be called after the pager has its adapter,
 * since it reads the count and titles from it.
 */
package br.com.jalvotix.protector.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the ViewPager; tapping a tab shows its page and the
 * current tab is marked.
 */
public class TabPageIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = Color.rgb(21, 101, 192);
    private static final int COLOR_NORMAL = Color.rgb(224, 224, 224);

    private ViewPager mViewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The index is copied into a final local so that each click listener keeps its own
            // position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // The listener fires only on later page changes, so the starting page's tab is marked here
        // once.
        markTab(viewPager.getCurrentItem());
    }

    private void markTab(int position) {
        // Every child is a TextView added by setViewPager, so the cast holds; only the tab at
        // position gets the selected colours, and all others are reset to the normal ones.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }
}
