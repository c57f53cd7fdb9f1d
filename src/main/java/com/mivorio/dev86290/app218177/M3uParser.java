/*
 * Fixed-size list of playlist media types, lowercase and without parameters, so they can be
 * compared with a response's bare media type.
 */
package com.mivorio.dev86290.app218177;

import java.util.Arrays;
import java.util.List;

/**
 * The MIME types a server gives M3U playlists. StreamMetadataTask refuses a stream with one of
 * them.
 */
final class M3uParser {
	static final List<String> CONTENT_TYPES = Arrays.asList(
			"audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl",
			"application/vnd.apple.mpegurl");
}
