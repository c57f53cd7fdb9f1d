/*
 * Holds the four MIME types a stream's content type is checked against; the list from
 * Arrays.asList has a fixed size.
 */
package com.mivorio.dev86290.app218177;

import java.util.Arrays;
import java.util.List;

/**
 * The MIME types a server gives ASX playlists. StreamMetadataTask refuses a stream with one of
 * them.
 */
final class AsxParser {
	static final List<String> CONTENT_TYPES = Arrays.asList(
			"video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-wax", "video/x-ms-wvx");
}
