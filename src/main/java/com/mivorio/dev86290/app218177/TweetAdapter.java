/*
 * Each TweetAdapter owns one ImageLoader that all its rows share. getView reuses a recycled row
 * when the ListView offers one, fills in the name and the text, and then asks the loader for the
 * user's picture keyed by the tweet's image url.
 */
package com.mivorio.dev86290.app218177;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the Twitter timeline: the user's name, the tweet's text and the user's picture, which
 * ImageLoader fetches in the background and hands to the row's ImageView.
 */
final class TweetAdapter extends ArrayAdapter<TweetItem> {
	private final LayoutInflater inflater;
	/**
	 * One loader per adapter, so every row this adapter builds goes through the same loader.
	 */
	private final ImageLoader imageLoader = ImageLoader.create();

	TweetAdapter(final Context context, final List<TweetItem> items, final ListView listView) {
		super(context, R.layout.tweet_row, items);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// attachToRoot is false because the ListView adds the row to itself; a new row is inflated
		// only when no recycled view is given.
		final View row = (convertView != null) ? convertView : inflater.inflate(R.layout.tweet_row, parent, false);
		final TweetItem item = getItem(position);
		final TextView name = (TextView) row.findViewById(R.id.tweet_row_name);
		final TextView text = (TextView) row.findViewById(R.id.tweet_row_text);
		final ImageView image = (ImageView) row.findViewById(R.id.tweet_row_image);

		name.setText(item.getName());
		text.setText(item.getText());

		// The tag names the picture this row waits for, so a recycled row ignores an earlier one.
		final String imageUrl = item.getImageUrl();
		image.setTag(imageUrl);
		// The callback receives the same url that the tag holds, so a picture that arrives later
		// can be matched against the row's current tag.
		final Drawable drawable = imageLoader.loadDrawable(imageUrl, new ViewDrawableCallback(image, imageUrl));
		// Whatever loadDrawable returns now is shown at once; a picture delivered later comes
		// through the callback instead.
		image.setImageDrawable(drawable);

		return row;
	}
}
