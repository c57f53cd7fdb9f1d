/*
 * One queued image load: the url to fetch and the callback to notify.
 */
package com.mivorio.dev86290.app218177;

final class ImageRequest {
	@SuppressWarnings("unused")
	final ImageLoader owner;

	ImageRequest(ImageLoader owner) {
		this.owner = owner;
	}

	public String url;
	public ImageLoaderCallback callback;
}
