/*
 * Marker type whose private constructor is reached only through the package constructor, which
 * ignores its byte argument.
 */
package com.mivorio.dev86290.app218177;

public final class ConstructorTag {
	private ConstructorTag() {
	}

	ConstructorTag(byte unused) {
		this();
	}
}
