/*
 * Keeps the page indicators in step with the pager. On each page selection, the indicator at that
 * position gets the focused drawable and all others get the normal one; for example, with three
 * indicators and position 1 only the middle one is focused. The scroll callbacks are left empty.
 */
package com.welvinor.angelababy;

import android.support.v4.view.ViewPager;

final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    PageIndicatorListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // draw the indicators
        for (int i = 0; i < activity.indicators.length; i++) {
            if (position != i) {
                activity.indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            } else {
                activity.indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            }
        }
    }
}
