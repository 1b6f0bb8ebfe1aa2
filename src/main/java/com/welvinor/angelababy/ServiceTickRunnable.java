/*
 * Polls the service's downloads, then reposts service.startTask on progressHandler two seconds
 * later.
 */
package com.welvinor.angelababy;

final class ServiceTickRunnable implements Runnable {
    final SoftwareService service;
    ServiceTickRunnable(SoftwareService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        SoftwareService.pollDownloads(service);
        service.progressHandler.postDelayed(service.startTask, 2000);
    }
}
