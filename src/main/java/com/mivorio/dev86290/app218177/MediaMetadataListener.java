/*
 * Single-method callback through which loaded tag metadata reaches its receiver.
 */
package com.mivorio.dev86290.app218177;

/**
 * Receives the media metadata that MediaMetadataTask or TextInfoTask read, on the UI thread.
 */
interface MediaMetadataListener {
	void onMetadataLoaded(Metadata metadata);
}
