/*
 * Downloads one icon into its holder, which may leave the bitmap null on failure, then requests a
 * grid refresh 100 ms later.
 */
package com.welvinor.angelababy;

import android.os.Handler;

final class IconLoader implements Runnable {
    final IconHolder icon;
    private final Handler handler;

    IconLoader(IconHolder icon, Handler handler) {
        this.icon = icon;
        this.handler = handler;
    }

    @Override
    public final void run() {
        icon.bitmap = AppInfo.downloadBitmap(icon.url);
        handler.sendEmptyMessageDelayed(0, 100);
    }
}
