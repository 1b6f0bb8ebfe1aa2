/*
 * Replaces the activity's recommended app list with a fresh load. It then tells the guide handler
 * to add the download page, or, if the list is empty, to open the wallpaper picker after three
 * seconds.
 */
package com.welvinor.angelababy;

import java.util.List;

final class AppListLoader implements Runnable {
    final GuideActivity activity;

    AppListLoader(GuideActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        List<AppInfo> list = activity.loadRecommendedApps();
        activity.recommendedApps.clear();
        activity.recommendedApps.addAll(list);
        if (activity.recommendedApps.size() > 0)
            activity.handler.sendEmptyMessage(1);
        else
            activity.handler.sendEmptyMessageDelayed(2, 3000);
    }
}
