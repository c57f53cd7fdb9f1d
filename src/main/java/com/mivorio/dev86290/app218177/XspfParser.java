/*
 * A fixed-size list made by Arrays.asList: set works, but add or remove throws
 * UnsupportedOperationException.
 */
package com.mivorio.dev86290.app218177;

import java.util.Arrays;
import java.util.List;

/**
 * The MIME types a server gives XSPF playlists. StreamMetadataTask refuses a stream with one of
 * them.
 */
final class XspfParser {
	static final List<String> CONTENT_TYPES = Arrays.asList(
			"application/xspf+xml");
}
