/*
 * Drives GuideActivity under Robolectric against the stub app server, stepping the main looper
 * while the list and icons load on other threads. One test follows a full run, from the list
 * arriving to the download request and the wallpaper chooser. The other checks that with no apps
 * the guide keeps two pages and finishes with the chooser after about three seconds.
 */
package com.welvinor.angelababy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the index of the single dot whose background is the focused drawable. It returns -1
     * when no dot is focused and -2 when more than one is.
     */
    private static int focusedDot(GuideActivity activity) {
        int focused = -1;
        for (int i = 0; i < activity.indicators.length; i++)
            if (shadowOf(activity.indicators[i].getBackground()).getCreatedFromResId()
                    == R.drawable.page_indicator_focused)
                focused = focused == -1 ? i : -2;
        return focused;
    }

    @Test
    public void guideLoadsAppsAndDownloadsTheCheckedOnes() throws Exception {
        // Two apps, each with a 100-byte file and an icon.
        HttpServer server = StubServer.start(StubServer.folder(tmp.getRoot(), 100, "alpha", "beta"));
        try {
            GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            // Steps of 10 ms until the download page has been added as a third page.
            StubServer.waitUntil(10, () -> activity.pageViews.size() == 3);
            assertEquals(3, pager.getAdapter().getCount());
            // The dots were rebuilt for the new page.
            assertEquals(3, activity.indicators.length);
            pager.setCurrentItem(2);
            assertEquals(2, focusedDot(activity));
            // Icons load later than the list, so the grid is checked only once both bitmaps exist.
            StubServer.waitUntil(100, () -> activity.recommendedApps.get(0).icon.bitmap != null
                    && activity.recommendedApps.get(1).icon.bitmap != null);
            DownloadPage page = activity.downloadPage;
            assertEquals(2, page.grid.getAdapter().getCount());
            View second = page.adapter.getView(1, null, page.grid);
            assertEquals(activity.recommendedApps.get(1).icon.bitmap,
                    ((BitmapDrawable) ((ImageView) second.findViewById(R.id.image)).getDrawable()).getBitmap());
            // Clicking the check box of the second app, beta, leaves alpha as the only app
            // requested below.
            second.findViewById(R.id.check).performClick();
            // the grid recycles that cell for the first app, which stays checked
            page.adapter.getView(0, second, page.grid);

            // Produces one start request for each checked app, then the chooser, then finish.
            page.findViewById(R.id.download_btn).performClick();
            Application app = RuntimeEnvironment.getApplication();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(SoftwareService.class.getName(), started.getComponent().getClassName());
            assertEquals("download", started.getStringExtra("start"));
            assertEquals("alpha", started.getStringExtra("name"));
            assertEquals(activity.recommendedApps.get(0).downloadUrl, started.getStringExtra("url"));
            // The URL is the one the server listed, under /files/.
            assertTrue(started.getStringExtra("url").endsWith("/files/alpha.apk"));
            // Downloads started from the guide ask for a notification.
            assertTrue(started.getBooleanExtra("notify", false));
            // No request was made for beta.
            assertNull(shadowOf(app).getNextStartedService());
            assertChooserAndFinished(activity);
        } finally {
            server.stop(0);
        }
    }

    /**
     * On the test's SDK level the chooser names this app's wallpaper component, and the guide
     * closes itself after opening it.
     */
    private static void assertChooserAndFinished(GuideActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(WelvinorWallpaper.class.getName(), chooser.<android.content.ComponentName>getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAppsOpensTheChooserAfterThreeSeconds() throws Exception {
        // the server down, then serving an empty folder
        for (boolean up : new boolean[] {false, true}) {
            // Null means no server is running, so the list request fails.
            HttpServer server = up ? StubServer.start(tmp.newFolder()) : null;
            GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            // Only two pages exist before any list has arrived.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(2, activity.indicators.length);
            // addIndicators focused the first dot at start.
            assertEquals(0, focusedDot(activity));
            pager.setCurrentItem(1);
            assertEquals(1, focusedDot(activity));
            // Each step is 2900 ms, just under three seconds.
            StubServer.waitUntil(2900, () -> activity.isFinishing());
            // No download page is added for an empty list, whether it came from a failed request
            // or an empty folder.
            assertEquals(2, activity.pageViews.size());
            assertChooserAndFinished(activity);
            if (server != null)
                server.stop(0);
        }
    }
}
