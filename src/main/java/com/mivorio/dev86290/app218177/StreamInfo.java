package com.mivorio.dev86290.app218177;

/**
 * Holds a fetched title and station name, both empty by default.
 */
final class StreamInfo {
	String title = "";
	String name = "";
}
