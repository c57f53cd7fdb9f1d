/*
 * One method that delivers the whole StreamStatus at once.
 */
package com.mivorio.dev86290.app218177;

/**
 * Receives the live stream's status that ItemInfoTask read, on the UI thread.
 */
interface StreamInfoListener {
	void onStreamInfo(StreamStatus info);
}
