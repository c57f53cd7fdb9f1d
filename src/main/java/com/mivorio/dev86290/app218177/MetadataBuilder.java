/*
 * Mutable builder whose setters each return the builder for chaining; a tag that is never set
 * stays null in the built Metadata.
 */
package com.mivorio.dev86290.app218177;

/**
 * Collects the tags of one file, one setter a tag, then builds the Metadata.
 */
final class MetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	MetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	MetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	MetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	MetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	MetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	MetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new Metadata from the current values, so the builder can be changed and
	 * built again.
	 */
	Metadata build() {
		return new Metadata(title, artist, album, year, duration, genre);
	}
}
