/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. setViewPager builds one tab per
 * adapter page and registers a PageListener. From then on, every page event first moves the
 * strip's selection and indicator, then goes on to the listener given to setOnPageChangeListener.
 * TabStrip holds the selected position and a fractional offset, and draws the indicator between
 * the selected tab and the next one. Tab taps go back to the pager through setCurrentItem.
 */
package com.app.autocallrecorder.views.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page, and a line under the selected tab, in the colour the TabColorizer gives,
 * follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport makes the strip stretch to the full width when the tabs fit, and the weight
        // of 1 on each tab shares that width among them.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * The listener gets the pager's page events after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // The old tabs are removed before the null check, so passing null leaves an empty strip.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = pager.getAdapter();
        // Tabs are added in adapter order, so child i of the strip is always page i; select,
        // scrollToTab and onDraw depend on that.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabStrip.addView(createTab(adapter.getPageTitle(i), i));
        }
        tabStrip.select(pager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        int padding = dp(12);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setText(title);
        tab.setSingleLine();
        tab.setTextColor(Color.WHITE);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewPager is read when the tab is tapped, not when it is built; position is the
                // page index captured at creation.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Converts density-independent pixels to whole pixels by truncating: at density 1.5, dp(3) is
     * 4.5, which becomes 4.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the visible width: a tab at left 300 and 100 wide, in a 400-wide
            // view, scrolls to 300 - (400 - 100) / 2 = 150.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, position is the page on the left and positionOffset runs from 0
            // towards 1 as the next page comes in, so the indicator slides continuously.
            tabStrip.select(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset returns to 0 so the indicator sits fully under the chosen tab; the strip
            // scrolls only here, not on every scroll frame.
            tabStrip.select(position, 0f);
            scrollToTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; it draws the indicator under the selected tab, moved by the scroll offset.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight = dp(3);
        TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips its own drawing by default; without this, onDraw would never
            // run and no indicator would appear.
            setWillNotDraw(false);
        }

        void select(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // getChildAt returns null for an index past the last tab, for example before any tabs
            // exist, and then nothing is drawn.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Interpolates towards the next tab: with tab 0 spanning 0..100, tab 1 spanning
            // 100..250 and offset 0.5, the indicator spans 50..175. On the last tab there is no
            // next one, and the indicator stays put.
            if (selectionOffset > 0f && next != null) {
                left = (int) (left + selectionOffset * (next.getLeft() - left));
                right = (int) (right + selectionOffset * (next.getRight() - right));
            }
            // Without a colorizer the indicator is white; the colour is asked for again on every
            // draw.
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
