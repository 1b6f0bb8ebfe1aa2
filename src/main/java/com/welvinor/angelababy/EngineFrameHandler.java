package com.welvinor.angelababy;

import android.os.Handler;
import android.os.Message;

final class EngineFrameHandler extends Handler {
    final BubbleWallpaperEngine engine;
    EngineFrameHandler(BubbleWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void handleMessage(Message msg) {
        engine.currentBitmapIndex++;
        if (engine.nextImageIndex >= engine.starResIds.length)
            engine.nextImageIndex = 0;
        // The shown slot wraps with the three frames, so no image is skipped or shown twice.
        if (engine.currentBitmapIndex >= engine.frames.length)
            engine.currentBitmapIndex = 0;
        // Started after the indexes move, so the loader refills the slot just left.
        new Thread(new NextBitmapLoader(engine)).start();
        engine.timerHandler.sendEmptyMessageDelayed(0, 3000);
    }
}
