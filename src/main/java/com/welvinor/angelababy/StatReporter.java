/*
 * Sends one usage report in three steps that must run in order. prepareReport builds the form,
 * sendReport posts it and keeps the server's answer, and finishReport logs that answer and clears
 * both fields. The steps share state only through these fields, so calling sendReport before
 * prepareReport passes a null form.
 */
package com.welvinor.angelababy;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.net.download.HttpRequester;
import com.net.download.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage report: what the device and app are, POSTed as a form to the report_url
 * setting. It runs on a bare thread, so every failure is logged and none is thrown.
 */
final class StatReporter {
    private final Context context;
    private Map<String, String> form;
    private byte[] answer;

    StatReporter(Context context) {
        this.context = context;
    }

    final void prepareReport() {
        form = new HashMap<String, String>();
        form.put("package", context.getPackageName());
        form.put("model", Build.MODEL);
        form.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        try {
            // A missing version only drops this one entry; the other fields are still sent.
            form.put("version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.e("StatReporter", "no package info", e);
        }
    }

    final void sendReport() {
        try {
            answer = new HttpRequester().requestBytes(RequestMethod.POST,
                    context.getString(R.string.report_url), form);
        } catch (Exception e) {
            Log.e("StatReporter", "report not sent", e);
        }
    }

    final void finishReport() {
        // Decoded with the platform's default charset.
        if (answer != null)
            Log.i("StatReporter", "server answered " + new String(answer));
        // Cleared so that a reused reporter never logs a stale answer or sends a stale form.
        answer = null;
        form = null;
    }
}
