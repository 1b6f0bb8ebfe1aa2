/*
 * Starts one IconLoader thread for each app with a non-empty icon URL, then asks for an immediate
 * grid refresh. Each loader asks for another refresh once its icon is fetched.
 */
package com.welvinor.angelababy;

import android.os.Handler;
import android.text.TextUtils;

final class IconLoadDispatcher implements Runnable {
    final DownloadPage page;
    private final Handler handler;
    IconLoadDispatcher(DownloadPage page, Handler handler) {
        this.page = page;
        this.handler = handler;
    }

    @Override
    public final void run() {
        for (AppInfo item : page.activity.recommendedApps) {
            IconHolder iconHolder = item.icon;
            if (!TextUtils.isEmpty(iconHolder.url))
                new Thread(new IconLoader(iconHolder, handler)).start();
        }
        page.refreshHandler.sendEmptyMessage(0);
    }
}
