/*
 * Provides a bubble engine for each wallpaper instance the system asks for, plus a bitmap-scaling
 * helper.
 */
package com.welvinor.angelababy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service; each engine that the system asks for is a BubbleWallpaperEngine.
 */
public final class WelvinorWallpaper extends WallpaperService {
    /*
     * 使用统计，每个引擎创建时发送一次
     */
    StatReporter statReporter;

    @Override
    public void onCreate() {
        super.onCreate();
        statReporter = new StatReporter(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new BubbleWallpaperEngine(this, getResources());
    }

    /**
     * Always a new bitmap of width by height, so the caller may recycle the source.
     */
    static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle takes the whole bitmap and stretches it to fill the target,
        // ignoring its aspect ratio. For example, 100 by 50 drawn into 200 by 200 is doubled
        // across and quadrupled down.
        new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), null);
        return scaled;
    }
}
