/*
 * Test helpers shared by the app tests: a stub app server on the port the app requests from, a
 * fake active network, a folder of generated app files, and a wait that advances the main looper
 * between checks.
 */
package com.welvinor.angelababy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.AppServer;

/** Test helper: the stubs/ server on the port of the app's settings, and waiting on the host. */
public final class StubServer {
    static HttpServer start(File folder) throws Exception {
        // Uses the port from apps_url so that the app's own requests reach this server.
        String url = RuntimeEnvironment.getApplication().getString(R.string.apps_url);
        return AppServer.start(folder, Uri.parse(url).getPort());
    }

    /** The host's network: a connected one of the given type, with no extra info. */
    public static void connect(int type, String typeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        // The factory takes no type name, so it is set by reflection. Extra info is left unset.
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** A folder of the given apps, each with an icon, and a file of size bytes. */
    static File folder(File dir, int size, String... apps) throws Exception {
        for (String app : apps) {
            byte[] body = new byte[size];
            for (int i = 0; i < size; i++)
                body[i] = (byte) (app.hashCode() + i);
            Files.write(new File(dir, app + ".apk").toPath(), body);
            // The path is relative to the working directory, so tests must run from the module
            // root.
            Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(dir, app + ".png").toPath());
        }
        return dir;
    }

    /** Runs the main looper in steps of stepMs until the condition holds; fails after 20 s. */
    public static void waitUntil(long stepMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any step, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The real sleep gives background threads time to run. idleFor then advances the
            // looper clock by stepMs and runs whatever has come due; a step of 0 runs only what is
            // already due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
    }
}
