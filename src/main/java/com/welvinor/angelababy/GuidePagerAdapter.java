/*
 * Pages the guide's views straight from activity.pageViews, using each view as its own page key.
 */
package com.welvinor.angelababy;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class GuidePagerAdapter extends PagerAdapter {
    final GuideActivity activity;

    GuidePagerAdapter(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void destroyItem(View container, int position, Object old) {
        ((ViewPager) container).removeView(activity.pageViews.get(position));
    }

    @Override
    public final int getCount() {
        return activity.pageViews.size();
    }

    /**
     * Keeps the base answer, so pages already shown keep their place when notifyDataSetChanged
     * runs after a page is appended; the new page appears because getCount grows.
     */
    @Override
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Adds the view at this position to the pager and returns that same view as the key.
     * isViewFromObject then matches by identity, and destroyItem removes the view again.
     */
    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(activity.pageViews.get(position));
        return activity.pageViews.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
