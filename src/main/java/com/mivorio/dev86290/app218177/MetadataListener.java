/*
 * Called with a stream's title and station name; each is empty when unknown.
 */
package com.mivorio.dev86290.app218177;

public interface MetadataListener {
	void onMetadataReceived( String title , String name );
}
