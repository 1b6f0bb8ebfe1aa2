/*
 * Refills the frame slot just before the one now shown with the next star image, scaled to the
 * surface when its size is known.
 */
package com.welvinor.angelababy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class NextBitmapLoader implements Runnable {
    final BubbleWallpaperEngine engine;

    NextBitmapLoader(BubbleWallpaperEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        // Adding 2 modulo 3 is the same as going back one slot; for example, currentBitmapIndex 0
        // gives slot 2.
        int k = (engine.currentBitmapIndex + 2 + 3) % 3;
        // An empty slot is left as it is, and nextImageIndex does not advance.
        if (engine.frames[k] != null) {
            engine.frames[k].recycle();
            Bitmap bitmap = BitmapFactory.decodeResource(engine.resources,
                    engine.starResIds[engine.nextImageIndex++]);
            // Before the surface size is known, the image is kept at its decoded size; otherwise
            // the decoded image is recycled after scaleBitmap returns.
            if (engine.surfaceWidth > 0 && engine.surfaceHeight > 0) {
                engine.frames[k] = WelvinorWallpaper.scaleBitmap(bitmap,
                        engine.surfaceWidth, engine.surfaceHeight);
                bitmap.recycle();
            } else {
                engine.frames[k] = bitmap;
            }
        }
    }
}
