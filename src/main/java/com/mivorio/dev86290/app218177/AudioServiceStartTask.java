/*
 * Runnable that calls startAudio on the service with the path fixed at construction, so the start
 * can be deferred to whatever later runs it.
 */
package com.mivorio.dev86290.app218177;

final class AudioServiceStartTask implements Runnable {
    final AudioService service;
    final String path;

    AudioServiceStartTask(AudioService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void run() {
        service.startAudio(path);
    }
}
