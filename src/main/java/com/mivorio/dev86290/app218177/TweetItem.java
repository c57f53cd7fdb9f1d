/*
 * An immutable value that TweetFetchTask builds; the two url methods join the id and the screen
 * name into links for the app or for the web.
 */
package com.mivorio.dev86290.app218177;

/**
 * One tweet of the timeline: its id, its user's name, screen name and picture url, and its text.
 */
public final class TweetItem {
	private final long id;
	private final String name;
	private final String screenName;
	private final String imageUrl;
	private final String text;

	TweetItem(final long id, final String name, final String screenName, final String imageUrl, final String text) {
		this.id = id;
		this.name = name;
		this.screenName = screenName;
		this.imageUrl = imageUrl;
		this.text = text;
	}

	/**
	 * Whether the tweet has an id, so it can be linked to and used as a paging bound.
	 */
	public final boolean hasId() {
		// An id of zero or below counts as no id.
		return id > 0;
	}

	/**
	 * The tweet's id.
	 */
	public final long getId() {
		return id;
	}

	/**
	 * The user's name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * The user's screen name, without the @.
	 */
	public final String getScreenName() {
		return screenName;
	}

	/**
	 * The url of the user's picture.
	 */
	public final String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The tweet's text.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * The link to the tweet: for the Twitter app when twitterApp is true, else its web page.
	 */
	public final String getStatusUrl(final boolean twitterApp) {
		if (twitterApp) {
			return "twitter://status?status_id=" + id;
		}
		return "https://twitter.com/" + screenName + "/status/" + id;
	}

	/**
	 * The link to the tweet's user: for the Twitter app when twitterApp is true, else the web page.
	 */
	public final String getUserUrl(final boolean twitterApp) {
		if (twitterApp) {
			// The screen name is used exactly as stored; nothing encodes it for the query.
			return "twitter://user?screen_name=" + screenName;
		}
		return "https://twitter.com/" + screenName;
	}
}
