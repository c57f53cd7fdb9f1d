/*
 * One icon request: the index and callback, which IconLoader sets after construction, and the
 * loader that made it.
 */
package com.mivorio.dev86290.app218177;

final class LoadRequest {
	public int id;
	public DrawableCallback callback;

	/** The outer owner class instance */
	final IconLoader owner;

	private LoadRequest(IconLoader loader) {
		super();
		owner = loader;
	}

	LoadRequest(IconLoader owner, byte unused) {
		this(owner);
	}
}
