/*
 * TweetFetchTask calls getRetryTime from its background thread and the other methods from
 * onPostExecute on the UI thread; when it is rate limited, setRetryTime always comes before
 * onRateLimited.
 */
package com.mivorio.dev86290.app218177;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import twitter4j.Paging;

/**
 * What a TweetFetchTask reports to the screen that started it. The retry time is the moment (in
 * milliseconds, as a string) before which the rate limit is still spent; an empty string means none.
 */
public interface TwitterCallback {
	String getRetryTime();

	/**
	 * Receives the reset time as decimal milliseconds, which getRetryTime must later return
	 * unchanged for the check before a request to hold.
	 */
	void setRetryTime(String time);

	void onRateLimited(Date resetTime);

	/**
	 * tweets holds TweetItems, newest first; users maps each screen name seen to its picture url.
	 */
	void onTweetsLoaded(List tweets, HashMap users, boolean loadingNewer, Paging paging);

	void showMessage(String message);
}
