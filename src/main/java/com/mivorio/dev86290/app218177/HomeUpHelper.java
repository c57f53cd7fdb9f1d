/*
 * Decides once whether the home button acts as up, and caches the answer.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;

public final class HomeUpHelper {
	
	private boolean homeUpEnabled, initialized;
	
	public final boolean shouldUseHomeAsUp( Activity activity , String currentLabel) {
		if ( !initialized ) {
			String s = "shouldUseHomeAsUp called from " + activity;
			
			// True unless the label is exactly "none" and no parent is found. Later calls ignore
			// their arguments.
			homeUpEnabled = !"none".equals( currentLabel ) 
					||  ( ActionBarHelper.findParent( activity ) != null );
			initialized = true;
		}
		return homeUpEnabled;
	}
}
