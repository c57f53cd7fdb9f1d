/*
 * Reduces a connection's Content-Type header to its bare MIME type and compares it with each
 * allowed type.
 */
package com.mivorio.dev86290.app218177;

import java.net.URLConnection;
import java.util.List;

/**
 * Tells whether a connection's content type is one of a list of MIME types.
 */
final class ContentTypeChecker {
	private ContentTypeChecker() {
	}

	/**
	 * Parameters such as "; charset=utf-8" and letter case are ignored. A connection without a
	 * content type matches nothing.
	 */
	static boolean matches(URLConnection conn, List<String> types) {
		String type = conn.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		if (semicolon != -1) {
			// For "audio/mpeg; charset=x" this keeps "audio/mpeg", which after the trim below also
			// matches "Audio/MPEG" in the list.
			type = type.substring(0, semicolon);
		}
		type = type.trim();
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
}
