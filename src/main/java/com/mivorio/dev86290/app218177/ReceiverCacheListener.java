package com.mivorio.dev86290.app218177;

/**
 * Listens to cache state change events and forwards them to the client, if the client has registered with
 * this listener.
 */
final class ReceiverCacheListener implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheLoaderReceiver loaderReceiver) {
        receiver = loaderReceiver;
    }
    
    @Override
    public final void onStateChanged(String path, CacheStatus status) {
    	// Same order as ServiceCacheListener, reached through the receiver's service: broadcast
    	// first, then the client listener.
    	receiver.service.broadcastStatusChange(path, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(path, status);
        }
    }
}
