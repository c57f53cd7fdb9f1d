/*
 * A fixed-size list, checked with contains, so a content type must match one entry exactly, case
 * included.
 */
package com.mivorio.dev86290.app218177;

import java.util.Arrays;
import java.util.List;

/**
 * The MIME types a server gives PLS playlists. StreamMetadataTask refuses a stream with one of
 * them.
 */
final class PlsParser {
	static final List<String> CONTENT_TYPES = Arrays.asList(
			"audio/x-scpls", "audio/scpls", "application/pls+xml");
}
