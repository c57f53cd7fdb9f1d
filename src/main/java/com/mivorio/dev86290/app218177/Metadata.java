/*
 * Immutable holder of one file's tags: the constructor sets every field once, and only artist,
 * album and year have getters.
 */
package com.mivorio.dev86290.app218177;

/**
 * The tags read from a media file, built by MetadataBuilder. Any field is null when the file
 * lacks it; the empty metadata has "" in every field.
 */
final class Metadata {
	/**
	 * One shared instance, so empty() returns the same object on every call.
	 */
	private static final Metadata EMPTY = new Metadata("", "", "", "", "", "");

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	Metadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static Metadata empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
