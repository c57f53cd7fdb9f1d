/*
 * Worker body that drains the loader's pending queue. It posts cache hits and fresh downloads to
 * the loader's handler.
 */
package com.mivorio.dev86290.app218177;

import android.graphics.Bitmap;

final class LoaderRunnable implements Runnable {
		final ImageLoader loader;
		
		LoaderRunnable( ImageLoader loader ) {
			this.loader = loader;
		}

		@Override
		public final void run() {
			// Locking on this makes a newly started worker wait until a running drain finishes.
			synchronized( this ) {
				while ( loader.pending.size() > 0 ) {
					ImageRequest request = (ImageRequest) loader.pending.remove( 0 );
					if ( loader.cache.contains( request.url ) && null != loader.cache.get( request.url ) ) {
						loader.handler.post( new CachedDrawableTask( this , request ) );
						continue;
					}
					Bitmap bitmap = BitmapDownloader.download( request.url );
					// A failed download gives null, so nothing is cached and no callback follows.
					if ( bitmap != null ) {
						loader.cache.put( request.url , bitmap );
						loader.handler.post( new BitmapDrawableTask( this , request , bitmap ) );
					}
				}
			}
		}

}
