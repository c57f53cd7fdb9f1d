/*
 * Narrows a background task to its cancel call, so holders can only stop it.
 */
package com.mivorio.dev86290.app218177;

/**
 * A running track info task, kept by Podcast2811 so the loading dialog and onDestroy can cancel
 * it. AsyncTask's own cancel(boolean) fulfils it.
 */
interface CancellableTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
