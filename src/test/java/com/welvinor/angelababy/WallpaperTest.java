/*
 * Runs the wallpaper engine under Robolectric, with StubServer serving a temporary folder, and
 * checks what the engine draws by reading the history of the one canvas its surface holder hands
 * out. setUp builds the service and engine, takes that canvas, and then attaches a 320 by 470
 * surface. Each test makes the engine visible, moves the main looper's clock with idle, and reads
 * only the newest frame through frame and count. The usage report is checked through the
 * report.log file that appears in the served folder.
 */
package com.welvinor.angelababy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.SurfaceHolder;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BubbleWallpaperEngine engine;
    private Canvas canvas;
    private File folder;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder();
        server = StubServer.start(folder);
        WelvinorWallpaper service = Robolectric.setupService(WelvinorWallpaper.class);
        engine = (BubbleWallpaperEngine) service.onCreateEngine();
        // the host lets the engine draw once it attaches a surface; the surface keeps one canvas
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Locking and posting once here only captures the canvas; unlocking at once leaves the
        // holder free for the engine, whose draws then land on this same object.
        canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        engine.onCreate(holder);
        // 320 by 470 is the size the background is later expected to be scaled to.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** What the last frame drew: the background first, then one line per bubble. */
    private List<String> frame() {
        List<String> lines = Arrays.asList(ShadowCanvas.visualize(canvas).split("\n"));
        int last = 0;
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).contains("drawable/star"))
                last = i;
        return lines.subList(last, lines.size());
    }

    private void idle(long ms) throws InterruptedException {
        Thread.sleep(50);
        // Clearing first means frame() sees only what was drawn while the clock moved by ms.
        shadowOf(canvas).resetCanvasHistory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int count(List<String> frame, String image) {
        int n = 0;
        for (String line : frame)
            if (line.contains("drawable/" + image))
                n++;
        return n;
    }

    @Test
    public void engineShowsStarsAndMovingBubblesAndReports() throws Exception {
        engine.onVisibilityChanged(true);
        // Becoming visible draws a first frame at once, before any idle.
        assertTrue(frame().get(0).endsWith("drawable/star01"));
        idle(990);
        assertTrue(frame().get(0).endsWith("drawable/star01"));
        idle(10);
        // The background is still star01 at 990 ms and is star02 at 1000 ms, so the first change
        // comes after one second; the next checks expect a change every 3000 ms after that.
        assertTrue(frame().get(0).endsWith("drawable/star02"));
        idle(3000);
        List<String> frame = frame();
        assertTrue(frame.get(0).endsWith("drawable/star03"));
        // the default: twelve bubbles of the first style, two per image
        assertEquals(13, frame.size());
        for (int i = 1; i <= 6; i++)
            assertEquals(2, count(frame, "fanxing" + i));
        idle(10);
        // Ten milliseconds later the bubble lines differ, so the bubbles move between frames.
        assertNotEquals(frame.subList(1, 13), frame().subList(1, 13));
        idle(3000);
        // images after the first three are scaled to the surface
        assertTrue(frame().toString(), frame().get(0).endsWith("drawable/star04 at (0,0) with height=470 and width=320"));
        // all ten images in turn, then round again
        for (int i = 5; i <= 12; i++) {
            idle(3000);
            // For i from 5 to 12 this expects star05 to star10, then star01 and star02; the space
            // after the number requires text after the name, so the wrapped star01 and star02 must
            // also be drawn with a position and size, unlike their first showing.
            assertTrue(frame().get(0), frame().get(0).contains(String.format("drawable/star%02d ", (i - 1) % 10 + 1)));
        }

        File report = new File(folder, "report.log");
        // The engine sends the report without any action from the test; the test only waits for
        // the server to have written the file, then checks the logged form.
        StubServer.waitUntil(10, () -> report.isFile());
        String form = new String(Files.readAllBytes(report.toPath()));
        assertTrue(form, form.contains("package=com.welvinor.angelababy") && form.contains("sdk=35"));
    }

    @Test
    public void aChoiceOnTheSettingsScreenRebuildsTheBubbles() throws Exception {
        engine.onVisibilityChanged(true);
        WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
        ((ListPreference) settings.findPreference(settings.getString(R.string.count_key))).setValue("4");
        ((ListPreference) settings.findPreference(settings.getString(R.string.bubble_key))).setValue("2");
        idle(3000);
        List<String> frame = frame();
        // 5 lines are the background plus four bubbles, two of each of two paopao images, so a
        // count of 4 with style 2 is split evenly over two images.
        assertEquals(5, frame.size());
        assertEquals(2, count(frame, "paopao1"));
        assertEquals(2, count(frame, "paopao2"));
    }
}
