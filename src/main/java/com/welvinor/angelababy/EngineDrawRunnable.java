/*
 * Posted by drawFrame to run the next frame; each run posts the following one while the wallpaper
 * is visible.
 */
package com.welvinor.angelababy;

final class EngineDrawRunnable implements Runnable {
    final BubbleWallpaperEngine engine;
    EngineDrawRunnable(BubbleWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        engine.drawFrame();
    }
}
