/*
 * Passes every message to the base Handler, which does nothing with it, and keeps a reference to
 * its service.
 */
package com.welvinor.angelababy;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {
    final SoftwareService service;

    ServiceHandler(SoftwareService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
