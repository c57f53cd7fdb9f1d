/*
 * An immutable holder of seven values that the constructor sets once and the getters only read;
 * empty() returns the one shared instance for an unreadable page.
 */
package com.mivorio.dev86290.app218177;

/**
 * A live stream's status as its server's status page gives it. The empty info (one shared
 * instance) stands for a page that could not be read.
 */
final class StreamStatus {
	/**
	 * Every field is final, so this one instance can be handed to any number of callers without
	 * one of them changing what another sees; all its counts, its bitrate and its status are zero.
	 */
	private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamStatus(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * Returns the same object on every call and never builds a new one.
	 */
	static StreamStatus empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/** 1 while the source is connected, 0 while the server has no source. */
	int getStreamStatus() {
		return streamStatus;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
