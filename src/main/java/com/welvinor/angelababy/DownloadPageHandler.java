/*
 * Redraws the download grid on any message, so each icon download and the dispatcher's first pass
 * only need to send an empty message here.
 */
package com.welvinor.angelababy;

import android.os.Handler;
import android.os.Message;

final class DownloadPageHandler extends Handler {
    final DownloadPage page;

    DownloadPageHandler(DownloadPage page) {
        this.page = page;
    }

    @Override
    public final void handleMessage(Message msg) {
        page.adapter.notifyDataSetChanged();
    }
}
