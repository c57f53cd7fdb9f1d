package com.mivorio.dev86290.app218177;

final class DeleteResultCallback implements DeleteListener {
	final AudioCacheService service;

	final String title;

	final String path;

    DeleteResultCallback(AudioCacheService loaderReceiver, String path, String title) {
        service = loaderReceiver;
        this.path = path;
        this.title = title;
    }

    @Override
    public final void onDeleteResult(boolean success) {
        // On success the flag for path is cleared, its state becomes READY, and the deletion is
        // broadcast. On failure an error message that includes the title is broadcast.
        if (success) {
            service.cache.putBoolean(path, false);
            service.cache.putState(path, CacheStatus.READY);
            service.broadcastDeleted(path, title);
        } else {
            service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, title));
        }
    }
}
