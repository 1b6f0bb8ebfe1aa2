/*
 * Starts one download through SoftwareService for each app that is still selected, then opens the
 * wallpaper picker and closes the guide.
 */
package com.welvinor.angelababy;

import android.content.Intent;
import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    final DownloadPage page;
    DownloadClickListener(DownloadPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        for (AppInfo item : page.activity.recommendedApps) {
            if (item.selected) {
                // Each request carries the app's name and URL with notify set. A half-second pause
                // follows each start, on the thread that delivers the click.
                Intent serviceIntent = new Intent(page.activity.context,
                        SoftwareService.class);
                serviceIntent.putExtra("start", "download");
                serviceIntent.putExtra("name", item.name);
                serviceIntent.putExtra("url", item.downloadUrl);
                serviceIntent.putExtra("notify", true);
                page.activity.context.startService(serviceIntent);
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
        // Runs even when no app is selected, so the button always leaves the guide.
        page.activity.openWallpaperPicker();
        page.activity.finish();
    }
}
