/*
 * Sends the service's statistics report on a background thread, calling prepare, send and finish
 * in that order.
 */
package com.welvinor.angelababy;

final class EngineInitRunnable implements Runnable {
    final BubbleWallpaperEngine engine;
    EngineInitRunnable(BubbleWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        engine.service.statReporter.prepareReport();
        engine.service.statReporter.sendReport();
        engine.service.statReporter.finishReport();
    }
}
