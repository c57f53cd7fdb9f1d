/*
 * One task is used per page. The constructor takes the credentials, the paging and the userCache,
 * and execute takes the screen name. Results travel from doInBackground to onPostExecute through
 * the return value and through the resetTime, message and users fields. onPostExecute chooses
 * exactly one outcome: rate limited, tweets loaded, or a message followed by an empty page. Only
 * TwitterException is caught, so any other exception leaves doInBackground uncaught.
 */
package com.mivorio.dev86290.app218177;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.Paging;
import twitter4j.RateLimitStatus;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Fetches one page of a user's timeline through twitter4j and reports it to the callback on the UI
 * thread: the tweets as TweetItems with the users seen, the reset time when the rate limit is spent,
 * or a message when the fetch fails. Without a user token the keys sign in as the application only.
 * twitter4j reads its addresses from its own settings (e.g. the twitter4j.restBaseURL system
 * property); their defaults are Twitter's.
 */
final class TweetFetchTask extends AsyncTask<String, Void, List> {
	private final Map userCache;
	private final TwitterCallback callback;
	private final String consumerKey;
	private final String consumerSecret;
	private final String userToken;
	private final String userSecret;
	private final Paging paging;
	private final boolean loadingNewer;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned; it maps each screen name of this page to the picture url that
	 * was used.
	 */
	private final HashMap users = new HashMap();
	/**
	 * Set either from the stored retry time or from the rate-limit error; when it is non-null,
	 * onPostExecute ignores both the tweets and the message.
	 */
	private Date resetTime = null;
	private String message = null;

	TweetFetchTask(final Map userCache, final TwitterCallback callback, final String consumerKey, final String consumerSecret,
			final String userToken, final String userSecret, final Paging paging, final boolean loadingNewer) {
		this.userCache = userCache;
		this.callback = callback;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.userToken = userToken;
		this.userSecret = userSecret;
		this.paging = paging;
		this.loadingNewer = loadingNewer;
	}

	@Override
	protected final List doInBackground(final String... screenNames) {
		// While a stored reset time is still ahead the limit stays spent, so no request is made.
		final String retryTime = callback.getRetryTime();

		// A null or empty stored value means no limit is pending. For example, a stored value 5000
		// ms ahead of now makes the task return null with resetTime set, and onPostExecute stores
		// that same time again and calls onRateLimited without any request being made.
		if (retryTime != null && !retryTime.equals("") && Long.parseLong(retryTime) > System.currentTimeMillis()) {
			resetTime = new Date(Long.parseLong(retryTime));
			return null;
		}

		// A null or empty user token selects application-only auth, and userSecret is then never
		// read.
		final boolean appOnly = userToken == null || userToken.equals("");
		final ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);

		if (appOnly) {
			builder.setApplicationOnlyAuthEnabled(true);
		} else {
			builder.setOAuthAccessToken(userToken);
			builder.setOAuthAccessTokenSecret(userSecret);
		}

		final Twitter twitter = new TwitterFactory(builder.build()).getInstance();

		try {
			if (appOnly) {
				// The bearer token has to be fetched before the timeline request, which is signed
				// with it; in user mode the access token set above is used instead.
				twitter.getOAuth2Token();
			}

			// twitter4j.Status is named in full, as AsyncTask has a Status of its own.
			final List<twitter4j.Status> statuses = twitter.getUserTimeline(screenNames[0], paging != null ? paging : new Paging());
			final List tweets = new ArrayList(statuses.size());

			for (final twitter4j.Status status : statuses) {
				final User user = status.getUser();
				// A user already known keeps the picture url the list has cached its picture under.
				String imageUrl = (String) userCache.get(user.getScreenName());

				if (imageUrl == null) {
					imageUrl = user.getProfileImageURL();
				}

				// A user who appears in several tweets is put again under the same key with the
				// same url, so users holds each screen name once.
				users.put(user.getScreenName(), imageUrl);
				tweets.add(new TweetItem(status.getId(), user.getName(), user.getScreenName(), imageUrl, status.getText()));
			}

			return tweets;
		} catch (TwitterException e) {
			final RateLimitStatus limit = e.getRateLimitStatus();

			// If the error carries no RateLimitStatus, even a rate-limit error falls through to
			// the message branches below.
			if (e.exceededRateLimitation() && limit != null) {
				// The seconds are multiplied by a long: for an epoch second count of about 1.7e9,
				// int arithmetic times 1000 would pass 2^31 and wrap, while 1000L keeps the
				// product exact.
				resetTime = new Date(limit.getResetTimeInSeconds() * 1000L);
			} else if (e.isErrorMessageAvailable()) {
				message = "Unable to load tweets: " + e.getErrorMessage();
			} else {
				message = "Unable to load tweets";
			}

			return null;
		}
	}

	@Override
	protected final void onPostExecute(final List tweets) {
		// The rate limit is checked first and stored through setRetryTime, so the next task finds
		// it in doInBackground and makes no request until that moment has passed.
		if (resetTime != null) {
			callback.setRetryTime(Long.toString(resetTime.getTime()));
			callback.onRateLimited(resetTime);
		} else if (tweets != null) {
			// tweets is non-null only when the request succeeded, and resetTime is always null on
			// that path.
			callback.onTweetsLoaded(tweets, users, loadingNewer, paging);
		} else {
			callback.showMessage(message);
			// The message alone would leave the list refreshing: an empty page ends the load.
			callback.onTweetsLoaded(new ArrayList(), users, loadingNewer, paging);
		}
	}
}
