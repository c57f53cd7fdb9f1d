/*
 * Runnable that calls stopAudio on the service with the path fixed at construction, so the stop
 * can be deferred.
 */
package com.mivorio.dev86290.app218177;

final class AudioServiceStopTask implements Runnable {
    final AudioService service;
    final String path;

    AudioServiceStopTask(AudioService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void run() {
        service.stopAudio(path);
    }
}
