package com.mivorio.dev86290.app218177;

/**
 * Listens to cache state change events and forwards them to the client, if the client has registered with
 * this listener.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(String path, CacheStatus status) {
        // The broadcast always goes out first. The registered client listener, if any, is called
        // afterwards.
        service.broadcastStatusChange(path, status);
        if (service.listener != null) {
            service.listener.onStateChanged(path, status);
        }
    }
}
