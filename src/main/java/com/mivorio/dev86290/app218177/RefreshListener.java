/*
 * Links the pull-to-refresh list to Twitter12893: each pull calls its loadNewer. This listener
 * does not end the refresh indicator itself.
 */
package com.mivorio.dev86290.app218177;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Asks the timeline for the tweets newer than the ones it shows when the list is pulled down.
 */
final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final Twitter12893 activity;

	RefreshListener(final Twitter12893 activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		activity.loadNewer();
	}
}
