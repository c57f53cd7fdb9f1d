package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;

/**
 * Drains the pending queue and then returns, ending the thread. loadDrawable starts a new thread
 * for later requests.
 */
final class LoaderRunnable implements Runnable {
		final ImageLoader loader;
		
		LoaderRunnable( ImageLoader loader ) {
			this.loader = loader;
		}

		@Override
		public final void run() {
			synchronized( this ) {
				while ( loader.pending.size() > 0 ) {
					ImageRequest r = (ImageRequest) loader.pending.remove( 0 );
					// A url queued twice is downloaded once, and the later request is served from
					// the cache.
					if ( loader.cache.contains( r.url ) && null != loader.cache.get2( r.url ) ) {
						loader.handler.post( new CachedDrawableTask( this , r ) );
						continue;
					}
					Bitmap b = BitmapDownloader.download( r.url );
					// A failed download is dropped with no callback.
					if ( b != null ) {
						loader.cache.put( r.url , b );
						loader.handler.post( new BitmapDrawableTask( this , r , b ) );
					}
				}
			}
		}

}
