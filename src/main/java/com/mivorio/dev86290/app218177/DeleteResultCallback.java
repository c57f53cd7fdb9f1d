package com.mivorio.dev86290.app218177;

final class DeleteResultCallback implements DeleteListener {
	final AudioCacheService service;

	final String filePath;

	final String uri;

    DeleteResultCallback(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    public final void onDeleteResult(boolean success) {
        // On success the flag for uri is cleared, its state becomes READY, and the deletion is
        // broadcast. On failure an error message that includes the file path is broadcast.
        if (success) {
            service.cache.putBoolean(uri, false);
            service.cache.putState(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, filePath);
        } else {
            service.broadcastErrorMessage(uri, service.getString(R.string.unable_to_delete_file, filePath));
        }
    }
}
