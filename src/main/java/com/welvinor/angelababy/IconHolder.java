/*
 * Pairs an icon URL with the bitmap that IconLoader downloads for it on a worker thread; the
 * bitmap stays null until then.
 */
package com.welvinor.angelababy;

import android.graphics.Bitmap;

public final class IconHolder {
    public String url;
    public Bitmap bitmap;
    final AppInfo app;

    public IconHolder(AppInfo app, String url) {
        this.app = app;
        this.url = url;
    }
}
