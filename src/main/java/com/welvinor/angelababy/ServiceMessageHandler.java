/*
 * Expects a String in msg.obj and hands it to SoftwareService.processMessage; any other object
 * type makes the cast throw.
 */
package com.welvinor.angelababy;

import android.os.Handler;
import android.os.Message;

final class ServiceMessageHandler extends Handler {
    final SoftwareService service;

    ServiceMessageHandler(SoftwareService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        String text = (String) msg.obj;
        SoftwareService.processMessage(service, text);
    }
}
