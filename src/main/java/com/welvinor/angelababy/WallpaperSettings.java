/*
 * Shows the wallpaper's preference screen, built from an XML resource.
 */
package com.welvinor.angelababy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, on the preferences file that BubbleWallpaperEngine reads.
 */
public final class WallpaperSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before the preferences are added, or they read and write the
        // app's default preferences file instead.
        getPreferenceManager().setSharedPreferencesName("com.beauty.wallpaper");
        addPreferencesFromResource(R.xml.wallpaper_settings);
    }
}
