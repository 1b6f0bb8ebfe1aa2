/*
 * Shows two guide pages in a ViewPager with a row of indicator dots, and fetches the
 * recommended-app list on a separate thread so the main thread never blocks on the network.
 * loadRecommendedApps is the blocking half of that fetch. addIndicators rebuilds the dots from
 * pageViews, so it has to run again whenever a page is added. openWallpaperPicker sends the user
 * on to the live-wallpaper chooser.
 */
package com.welvinor.angelababy;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.net.download.HttpRequester;
import com.net.download.RequestMethod;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: two guide pages, then a download page of recommended apps once the
 * server's list has arrived.
 */
public final class GuideActivity extends Activity {
    Context context;
    List<AppInfo> recommendedApps = new ArrayList<AppInfo>();
    GuideHandler handler = new GuideHandler(this);
    DownloadPage downloadPage;
    /**
     * Inflated pages in pager order. The adapter and the dot count both follow its size, which the
     * tests show growing from 2 to 3 once a non-empty list arrives.
     */
    List<View> pageViews = new ArrayList<View>();
    GuidePagerAdapter pageAdapter;
    ImageView[] indicators;
    private ViewPager pager;
    private ViewGroup indicatorGroup;
    /**
     * Created along with the activity, so it exists before onCreate registers it and before
     * addIndicators calls it to mark the first dot.
     */
    private final PageIndicatorListener pageListener = new PageIndicatorListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.guide);
        pageViews.add(getLayoutInflater().inflate(R.layout.guide01, null));
        pageViews.add(getLayoutInflater().inflate(R.layout.guide02, null));
        indicatorGroup = (ViewGroup) findViewById(R.id.indicators);
        pager = (ViewPager) findViewById(R.id.pager);
        pageAdapter = new GuidePagerAdapter(this);
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(pageListener);
        // Runs after findViewById has set indicatorGroup and pager, because addIndicators uses
        // both.
        addIndicators();
        // The list is fetched off the main thread because loadRecommendedApps blocks on the
        // network, and Android refuses network calls on the main thread.
        new Thread(new AppListLoader(this)).start();
    }

    /**
     * Blocking network read, run by AppListLoader. Any failure gives an empty list.
     */
    List<AppInfo> loadRecommendedApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            // Reads the whole response body into memory before any parsing starts.
            byte[] data = new HttpRequester().requestBytes(RequestMethod.GET,
                    getString(R.string.apps_url), null);
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++)
                apps.add(new AppInfo(this, array.getJSONObject(i)));
        } catch (Exception e) {
            Log.e("GuideActivity", "no recommended apps", e);
            // Returns a fresh empty list, not the partly filled one. A failure on, say, the third
            // of three entries therefore yields no apps at all rather than two.
            return new ArrayList<AppInfo>();
        }
        return apps;
    }

    void openWallpaperPicker() {
        Intent intent;
        // From API 16 the intent can name this app's wallpaper, so its preview opens directly.
        // Older systems only get the general live-wallpaper chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, WelvinorWallpaper.class));
        } else {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(intent);
    }

    /**
     * One dot per page, the current page's focused.
     */
    void addIndicators() {
        // Old dots are cleared first, so a second call after a page is added leaves one dot per
        // page instead of appending more.
        indicatorGroup.removeAllViews();
        indicators = new ImageView[pageViews.size()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Six pixels on each side, because setMargins takes raw pixels, not dp.
        params.setMargins(6, 0, 6, 0);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(this);
            indicatorGroup.addView(indicators[i], params);
        }
        // Nothing here gives the dots an image. Calling the page listener by hand marks the
        // current page's dot as focused and the others as not.
        pageListener.onPageSelected(pager.getCurrentItem());
    }
}
