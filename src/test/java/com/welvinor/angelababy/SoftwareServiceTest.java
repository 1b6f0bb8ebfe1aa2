/*
 * Runs SoftwareService under Robolectric against the stub server, sending download intents
 * straight to onStartCommand. Each wait steps the main looper 2 s at a time until the service
 * stops itself. The tests then check the install intents, the file contents and the notification
 * texts. One test queues two apps plus a repeat; the other asks for one app the server lacks.
 */
package com.welvinor.angelababy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoftwareServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private HttpServer server;
    private SoftwareService service;

    @Before
    public void setUp() throws Exception {
        StubServer.connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        folder = tmp.newFolder();
        // Listens on the port of the apps_url setting and serves this folder.
        server = StubServer.start(folder);
        // create() runs onCreate, which posts the first poll.
        service = Robolectric.buildService(SoftwareService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String name) {
        Intent intent = new Intent(app, SoftwareService.class);
        intent.putExtra("start", "download");
        intent.putExtra("name", name);
        // Built from the port the server actually listens on.
        intent.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name + ".apk");
        // Every request asks for a notification, so ids run 1, 2 and so on in request order.
        intent.putExtra("notify", true);
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Takes the next started activity and checks that it installs a file identical to the served
     * one.
     */
    private void assertInstalled(String name) throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(name + ".apk", file.getName());
        assertArrayEquals(Files.readAllBytes(new File(folder, name + ".apk").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    private String notificationText(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's remote view so that its title text can be read.
        View view = shadowOf(manager).getNotification(id).contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void queuedAppsDownloadOneAfterTheOtherAndInstall() throws Exception {
        // 300000 bytes each.
        StubServer.folder(folder, 300000, "alpha", "beta");
        download("alpha");
        download("beta");
        // A repeated request for beta.
        download("beta");
        // The repeat did not add a third entry.
        assertEquals(2, SoftwareService.downloadQueue.size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only two notifications, one per queued app.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("beta", notificationText(2));

        // Each 2000 ms step advances the looper by one poll interval.
        StubServer.waitUntil(2000, () -> shadowOf(service).isStoppedBySelf());
        // the host hands back the most recent start first
        assertInstalled("beta");
        assertInstalled("alpha");
        // No third install, so beta was downloaded only once.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both notifications end with the finished text.
        assertEquals(app.getString(R.string.download_done, "alpha"), notificationText(1));
        assertEquals(app.getString(R.string.download_done, "beta"), notificationText(2));
    }

    @Test
    public void aMissingAppIsToldAsFailedAndTheNextStillDownloads() throws Exception {
        // The folder has a file for beta only, none for gone.
        StubServer.folder(folder, 3000, "beta");
        download("gone");
        download("beta");
        StubServer.waitUntil(2000, () -> shadowOf(service).isStoppedBySelf());
        // The failure reaches the user both as a toast and in gone's notification.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_failed, "gone")));
        assertEquals(app.getString(R.string.download_failed, "gone"), notificationText(1));
        // The failure did not stop the queue: beta is still downloaded and installed.
        assertInstalled("beta");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
