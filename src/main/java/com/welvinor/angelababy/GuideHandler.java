/*
 * Reacts to the app list load. Message 2 opens the wallpaper picker and closes the guide, and
 * message 1 appends the download page to the pager.
 */
package com.welvinor.angelababy;

import android.os.Handler;
import android.os.Message;

final class GuideHandler extends Handler {
    final GuideActivity activity;

    GuideHandler(GuideActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        if (2 == message.what) {
            // Returns early on success. If opening the picker or finishing throws, control falls
            // through to addIndicators like the other cases.
            try {
                activity.openWallpaperPicker();
                activity.finish();
                return;
            } catch (Exception ex) {
                // silently ignore
            }
        } else if (1 == message.what) {
            // add the download page
            activity.downloadPage = new DownloadPage(activity, activity.context);
            activity.pageViews.add(activity.downloadPage);
            activity.pageAdapter.notifyDataSetChanged();
        }

        activity.addIndicators();
    }
}
