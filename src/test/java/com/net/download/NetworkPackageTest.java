/*
 * Checks the download package against a local HTTP server. It covers HttpDownloader's listener
 * events and the file it writes, HttpRequester's GET and POST encoding and its handling of an
 * error status, and NetworkStateMonitor's reaction to Wi-Fi and data changes. Listener events are
 * stored as "type state bytes" strings so that whole sequences can be compared at once. Each test
 * starts with a connected Wi-Fi network stubbed in.
 */
package com.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.welvinor.angelababy.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkPackageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * 2500 bytes, which the downloader reads as blocks of 1024, 1024 and 452 (2500 minus 2048).
     */
    private final byte[] body = new byte[2500];
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the listener adds to it on the download thread while the test thread
     * reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * /file answers body, /er a server error, /missing the status 404, any other path its method,
     * query and form.
     */
    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        // Port 0 lets the system pick a free port, and base is then built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The /er answer has status 200; only its body differs from a file's.
            byte[] answer = path.equals("/file") ? body : path.equals("/er") ? "ER42".getBytes()
                    : (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                            + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            // The declared length always matches the body, so /missing also sends a body along
            // with its 404.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        StubServer.connect(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<String> download(String url, String path, int expected) throws Exception {
        new HttpDownloader(context).downloadAsync(url, path,
                (type, state, bytes) -> events.add(type + " " + state + " " + bytes));
        // Waits up to 10 s for the expected number of events, then 200 ms more so that any extra
        // event still shows up in the comparison.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < expected && System.currentTimeMillis() < end)
            Thread.sleep(20);
        Thread.sleep(200);
        return events;
    }

    @Test
    public void downloadAsyncWritesTheBodyAndReportsEachBlock() throws Exception {
        File file = new File(tmp.getRoot(), "app.apk");
        List<String> events = download(base + "/file", file.getPath(), 6);
        // PREPARE gives the length, STARTED 0, each DOWNLOADING one block, and FINISHED -1.
        assertEquals(List.of("DOWNLOAD PREPARE 2500", "DOWNLOAD STARTED 0", "DOWNLOAD DOWNLOADING 1024",
                "DOWNLOAD DOWNLOADING 1024", "DOWNLOAD DOWNLOADING 452", "DOWNLOAD FINISHED -1"), events);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadAsyncEndsAServerErrorAnswer() throws Exception {
        // Only the last event is checked, since the earlier ones are not pinned down here.
        List<String> events = download(base + "/er", new File(tmp.getRoot(), "x").getPath(), 4);
        assertEquals("ERROR SERVERCONNECTERROR -1", events.get(events.size() - 1));
    }

    @Test
    public void anErrorStatusFailsTheRequestOrDownload() throws Exception {
        HttpRequester requester = new HttpRequester();
        File file = new File(tmp.getRoot(), "body");
        assertThrows(IOException.class, () -> requester.requestBytes(RequestMethod.GET, base + "/missing", null));
        assertThrows(IOException.class, () -> requester.downloadToFile(RequestMethod.GET, base + "/missing", file.getPath()));
        // No bytes are written for an error status. The length is 0 whether or not the file was
        // created.
        assertEquals(0, file.length());
        // the failed answers gave their connections back
        assertArrayEquals(body, requester.requestBytes(RequestMethod.GET, base + "/file", null));
        // A 404 produces a single ERROR event and nothing else.
        assertEquals(List.of("ERROR SERVERCONNECTERROR -1"), download(base + "/missing", file.getPath(), 1));
    }

    @Test
    public void downloadAsyncWithNoListenerOnAMobileNetworkWithNoExtraInfoWritesTheFile() throws Exception {
        StubServer.connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        File file = new File(tmp.getRoot(), "app.apk");
        // A null listener must not stop the download.
        new HttpDownloader(context).downloadAsync(base + "/file", file.getPath(), null);
        // A step of 0 only polls, since the download runs on its own thread.
        StubServer.waitUntil(0, () -> file.length() >= body.length);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadAsyncEndsAtAFileThatCannotBeOpened() throws Exception {
        // A path under a missing directory fails before any PREPARE event.
        List<String> events = download(base + "/file", tmp.getRoot() + "/no/such/dir/x", 1);
        assertEquals(List.of("ERROR FILEERROR -1"), events);
    }

    @Test
    public void requestBytesSendsGetQueryAndPostForm() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x y");
        params.put("c", "\u4e2d");
        HttpRequester requester = new HttpRequester();
        // GET puts the form in the query: a space becomes +, and a non-ASCII character becomes its
        // UTF-8 bytes in percent form. The body is empty, which leaves a trailing space.
        assertEquals("GET a=1&b=x+y&c=%E4%B8%AD ", new String(requester.requestBytes(RequestMethod.GET, base + "/echo", params)));
        // POST sends the same encoding as the body, so the query shows as null. The LinkedHashMap
        // keeps the order a, b, c.
        assertEquals("POST null a=1&b=x+y&c=%E4%B8%AD", new String(requester.requestBytes(RequestMethod.POST, base + "/echo", params)));
    }

    @Test
    public void downloadToFileWritesTheBody() throws Exception {
        File file = new File(tmp.getRoot(), "body");
        new HttpRequester().downloadToFile(RequestMethod.GET, base + "/file", file.getPath());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void monitorPassesWifiAndDataStates() {
        StateCallback callback = new StateCallback() {
            public void onDataConnection(int state) {
                events.add("data " + state);
            }

            public void onWifiState(int state) {
                events.add("wifi " + state);
            }
        };
        NetworkStateMonitor monitor = new NetworkStateMonitor(context, callback);
        // The state is static, so it is reset here to stop an earlier test's value from passing
        // the check.
        NetworkStateMonitor.connectionState = NetworkStateMonitor.NOCONNECTED;
        monitor.registerWifiReceiver();
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Runs the main looper so the broadcast reaches the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkStateMonitor.WIFICONNECTED, NetworkStateMonitor.connectionState);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        monitor.listenDataState(telephony);
        // the system calls the listener that listenDataState registered
        shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        assertEquals(NetworkStateMonitor.MOBILECONNECTED, NetworkStateMonitor.connectionState);
        // Both changes also reach the callback, in the order they were sent.
        assertEquals(List.of("wifi " + WifiManager.WIFI_STATE_ENABLED, "data " + TelephonyManager.DATA_CONNECTED), events);
    }
}
