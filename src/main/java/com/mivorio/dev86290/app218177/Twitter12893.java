/*
 * Shows tweets for the screen name read from resources in a pull-to-refresh list, loads pages in
 * the background, and opens or shares the tweet the user picks. loadOlder and loadNewer build a
 * twitter4j Paging from the last or first adapter item and start a TweetFetchTask, which reports
 * back through onTweetsLoaded or onRateLimited. The loading flag lets only one request start at a
 * time and is cleared in those callbacks. Adapter positions are one less than list positions, and
 * previousPosition converts between them for clicks and context menus. The scroll position is kept
 * in preferences across launches and in the instance state bundle across recreation.
 */
package com.mivorio.dev86290.app218177;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

public class Twitter12893 extends SherlockListActivity
implements View.OnClickListener, AbsListView.OnScrollListener, TwitterCallback {	
	private static String screenName = "";
	private static String listName = "";
	private static String searchString = "";
	private final int flags = 0;
	private String consumerKey = "YOUR_CONSUMER_KEY";
	private String consumerSecret = "YOUR_CONSUMER_SECRET";
	private String userToken = "";
	private String userSecret = "";
	/**
	 * Shared with every TweetFetchTask. onTweetsLoaded adds user entries from each batch and keeps
	 * the first value stored for a key.
	 */
	private final ConcurrentHashMap userCache = new ConcurrentHashMap(20);
	private MenuItem refreshMenuItem;
	private View footerView = null;
	private Toast toast = null;
	private boolean active = false;
	private boolean initialized = false;
	/**
	 * True from the start of a fetch until onTweetsLoaded or onRateLimited. loadNewer and
	 * loadOlder do nothing while it is set.
	 */
	private boolean loading = false;
	/**
	 * List view state taken from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private TweetFetchTask loadTask = null;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private int pendingCount = 0;
	PullToRefreshListView pullToRefreshList;
	int activityIndex = -1;
	
    private static final String listKey = "listState";
	
	private static int previousPosition(final int position) {
		// Converts a list position to an adapter position by subtracting one and clamping at 0,
		// e.g. 3 gives 2, while both 1 and 0 give 0.
		int prev = position - 1;
		
		if (prev < 0) {
			prev = 0;
		}
		
		return prev;
	}

	/**
	 * Action 1 selects the item's getUserUrl link, and any other value selects getStatusUrl. twitterApp is
	 * passed through unchanged.
	 */
	private static String getItemUrl(final TweetItem item, final int action, final boolean twitterApp) {
		String result = null;
		
		if (item != null) {
			switch (action) {
			case 1:
				result = item.getUserUrl(twitterApp);
				break;
			default:
				result = item.getStatusUrl(twitterApp);
				break;
			}
		}
		
		return result;
	}

	private void openItem(final int position, final int action) {
		if (position < 0) {
			return;
		}
		
		final TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter.getCount() == 0 || adapter == null) {
			return;
		}
		
		TweetItem item = null;
		
		try {
			item = adapter.getItem(position);
		} catch (IndexOutOfBoundsException ex) {
			// Ignore, item stays null
		}
		
		if (item != null) {
			// The true form of the link is opened with the Twitter client. If no activity handles
			// it, the false form goes to BrowserLauncher's in-app view, then to the external
			// browser, and finally to a short error toast.
			final String url = getItemUrl(item, action, true);
			
			if (url != null && !url.equals("")) {
				try {
					// Try to start Twitter directly
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// setPackage restricts resolution to that one app, so startActivity throws
					// ActivityNotFoundException when the app is not installed, and that exception
					// drives the fallback.
					intent.setPackage("com.twitter.android");
					startActivity(intent);

					Analytics.trackEvent("Twitter", "Item Clicked", "Twitter Client");
				} catch (ActivityNotFoundException e) {
					// Fall back to the web version of the link
					String webUrl = getItemUrl(item, action, false);
					
					try {
						BrowserLauncher.openInApp(this, webUrl);
					} catch (ActivityNotFoundException e2) {
						try {
							BrowserLauncher.openInBrowser(this, webUrl);
							Analytics.trackEvent("Twitter", "Item Clicked", "Browser");
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(this, R.string.error_loading_twitter_url, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
	
	private void loadTweets(final Paging paging, final boolean loadingNewer) {
		// The task gets the shared user cache, this activity as its callback, the credentials and
		// the paging, and is run with the screen name read in onCreate.
		TweetFetchTask loadTask = new TweetFetchTask(userCache, this, consumerKey, consumerSecret, userToken, userSecret, paging, loadingNewer);
		loadTask.execute(new String[] {screenName});
	}
	
	/**
	 * Returns a chooser wrapping an ACTION_SEND text/plain intent with the tweet text. It returns
	 * null for a negative position, an empty adapter, a missing item or empty text.
	 */
	private Intent createShareIntent(final int position) {
		if (position < 0) {
			return null;
		}
		
		final TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter.getCount() == 0) {
			return null;
		}
		
		if (adapter != null) {
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			TweetItem item = null;
			
			try {
				item = adapter.getItem(position);
			} catch (IndexOutOfBoundsException ex) {
				// Ignore, item stays null
			}
			
			if (item != null) {
				final String body = item.getText();
				
				if (body != null && !body.equals("")) {
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
					
					return Intent.createChooser(intent, getString(R.string.share_using));
				}
			}
		}
		
		return null;
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		// Nothing to do
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		// menuInfo.position counts the list header, so it is shifted to an adapter position.
		int position = previousPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
				
		switch (item.getItemId()) {
		case R.id.share:
			if (position < 0) {
				return super.onContextItemSelected(item);
			}
			
			Intent intent = createShareIntent(position);
			
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Nothing to do
				}
			}
			
			// Share returns true even when no chooser was built or no activity could handle it.
			return true;
		case R.id.follow_user:
			// Action 1 makes getItemUrl use the item's getUserUrl link.
			openItem(position, 1);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twitter_list);

		Analytics.startSession(this);

		// Set the list dividers color
		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		if (pullToRefreshList != null) {
			ListView lvMyList = pullToRefreshList.getRefreshableView();
			lvMyList.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider_color)));
			lvMyList.setDividerHeight(2);
		}
		
		// activityIndex starts at -1, so the index is resolved once per activity instance.
		if (activityIndex == -1) {	      	
			//set up the title
			activityIndex = ActionBarHelper.resolveActivityIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActivityTitle(this, actionBar, activityIndex);
		}
		
		final Resources resources = getApplicationContext().getResources();
		
		if (resources != null) {
			// These fields are static, so the values persist across instances and are the ones
			// loadTweets sends.
			screenName = resources.getString(R.string.Twitter12893_screen_name);
			listName = resources.getString(R.string.Twitter12893_list_name);
			searchString = resources.getString(R.string.Twitter12893_search_string);
		}

		// The adapter must be set before loadOlder below, because buildOlderPaging reads its last
		// item. While the adapter is still empty the paging is null and the first page is
		// requested.
		setListAdapter(new TweetAdapter(this, new ArrayList<TweetItem>(), getListView()));
		
		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		if (pullToRefreshList != null) {
			pullToRefreshList.setOnScrollListener(this);
			// Registered on the inner list, not the pull-to-refresh wrapper: only the inner list gives
			// the menu the row's AdapterContextMenuInfo.
			registerForContextMenu(pullToRefreshList.getRefreshableView());
			pullToRefreshList.setOnRefreshListener(new RefreshListener(this));
		}
		
		// Show Progress Indicator
		if (pullToRefreshList != null) {
			// Shows the pull-to-refresh spinner for the first load; resetLoading completes it when
			// the load ends.
			pullToRefreshList.setRefreshing();
		}
		
		loadOlder();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		if (prefs != null) {
			// Restore the saved scroll position
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			
			ListView list = pullToRefreshList.getRefreshableView();
			list.setSelectionFromTop(listIndex, listTop);
		}
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityLifecycleTracker.setupBanner(this, mainLayout, AdPosition.NONE, false);
		ThemeUtil.apply(this);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (menu == null) {
			return;
		}
		
		int position = previousPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		
		if (position < 0) {
			return;
		}
		
		final TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter == null) {
			return;
		}
		
		final TweetItem item = adapter.getItem(position);
		
		if (item == null) {
			return;
		}
		
		String name = item.getName();
		final String userName = item.getScreenName();
		
		// The header title falls back from getName() to getScreenName(), then to "Twitter". The
		// follow entry shows @userName only when getScreenName() is non-empty.
		if (name == null || name.equals("")) {
			name = userName;
		}
		
		if (name == null || name.equals("")) {
			name = "Twitter";
		}
		
		if (userName != null && !userName.equals("")) {
			menu.setHeaderTitle(name);
			menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.twitter_menu_share);
			menu.add(Menu.NONE, R.id.follow_user, Menu.NONE, getString(R.string.twitter_menu_follow_username, "@" + userName));
		} else {
			menu.setHeaderTitle(name);
			menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.twitter_menu_share);
			menu.add(Menu.NONE, R.id.follow_user, Menu.NONE, R.string.twitter_menu_follow_user);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0 : {
			// Dialog id 0 is built here and prepared in onPrepareDialog by DialogHelper; any other
			// id goes to the base class.
			return DialogHelper.createDialog(this);
		}
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.twitter_list_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		
		// onCreate starts the first load before the options menu exists, while refreshMenuItem is
		// still null, so the progress view is applied here if that load is still running.
		if (loading) {
			showRefreshProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleTracker.onDestroy(this);

		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// A plain tap opens the tweet's status link (action 0) after the position is shifted past
		// the header.
		openItem(previousPosition(position), 0);
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {	
		case R.id.refresh:		
			if (pullToRefreshList != null) {
				pullToRefreshList.setRefreshing();
			}
			// A manual refresh fetches tweets newer than the top item.
			loadNewer();
			return true;
		default:
			if (ActionBarHelper.handleMenuItem(this, item)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleTracker.onPause(this);
		
		super.onPause();
		
		// The first visible position and the top of the first child in pixels are saved so
		// onCreate can pass the same values to setSelectionFromTop; commit writes them before the
		// method continues.
		int listIndex = pullToRefreshList.getRefreshableView().getFirstVisiblePosition();
		// Save the listView top pixel location.
	    View firstView = getListView().getChildAt(0);
	    int topPixel = (firstView == null) ? 0 : firstView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", topPixel);
				editor.commit();
			}
		}
		
		// Ends any progress display and cancels a stored load task while the screen is paused.
		resetLoading();
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore list state
		listState = savedInstanceState.getParcelable(listKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleTracker.onResume(this);
		
		// Restore list state
		if (listState != null) {
			pullToRefreshList.getRefreshableView().onRestoreInstanceState(listState);
			// Cleared so the state is applied only once and not on every later resume.
			listState = null;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = pullToRefreshList.getRefreshableView().onSaveInstanceState();
		outState.putParcelable(listKey, listState);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int	visibleItemCount, final int totalItemCount) {
		TweetAdapter adapter = (TweetAdapter)getListAdapter();
		
		if (adapter != null) {
			// Fires when the last visible row reaches the end of the list, e.g. first row 10 plus
			// 5 visible rows against a total of 15. The loading check in loadOlder keeps repeated
			// scroll events from starting more than one fetch.
			if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
				// The list's header row counts in totalItemCount, so isEmpty() tells an empty list;
				// its first load is onCreate's.
				if (!adapter.isEmpty()) {
					loadOlder();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Nothing to do here either
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleTracker.onStart(this);
		ActionBarHelper.updateActivityTitle(getSupportActionBar(), activityIndex);
		Analytics.trackScreen(this, "Twitter");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	final void loadNewer() {
		// Start the asynchronous task to fetch tweets
		if (!loading) {
			loading = true;
			showRefreshProgress();
			loadTweets(buildNewerPaging(), true);
		}
	}
	
	final void loadOlder() {
		// Start the asynchronous task to fetch tweets
		if (!loading) {
			loading = true;
			showRefreshProgress();
			loadTweets(buildOlderPaging(), false);
		}
	}
	
	@Override
	public final String getRetryTime() {
		// Returns the stored retry time string, or an empty string when none was saved.
		SharedPreferences prefs = getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			return prefs.getString("RETRY_TIME", "");
		}
		
		return "";
	}
	
	@Override
	public final void setRetryTime(final String time) {
		// A null time is ignored, so the previously stored value stays.
		if (time != null) {
			SharedPreferences prefs = getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
			
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				
				if (editor != null) {
					editor.putString("RETRY_TIME", time);
					editor.commit();
				}
			}
		}
	}
	
	@Override
	public final void onRateLimited(final Date resetTime) {		
		final String dateFormat = "hh:mm:ss aa";
		String resetNotice;
		
		resetTime.toString();
		// Milliseconds until the limit resets; the value is negative if the reset time has already
		// passed.
		long diff = resetTime.getTime() - System.currentTimeMillis();
		
		if (diff != 0) {
			// Whole minutes, truncated, e.g. 150000 ms gives 2 and 30000 ms gives 0, which is
			// shown as 1, as is any negative result. The clock-time message is used only when the
			// difference is exactly 0.
			long mins = diff / DateUtils.MINUTE_IN_MILLIS;

			resetNotice = getString(R.string.twitter_rate_limit_exceeded_minutes, mins <= 0 ? 1 : mins);
		} else {
			// Formats a 12-hour clock time with an AM/PM marker in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			formatter.setTimeZone(TimeZone.getDefault());
			String displayTime = formatter.format(resetTime);
			resetNotice = getString(R.string.twitter_rate_limit_exceeded_time, displayTime);
		}
			
		// Tell the user the request limit was exceeded and when to retry
		Toast toast = Toast.makeText(this, resetNotice, Toast.LENGTH_LONG);
		
		if (toast != null) {
			toast.show();
		}
	
		// loading is cleared after resetLoading so a later scroll or refresh can start another
		// fetch.
		resetLoading();
		loading = false;
	}
	
	@Override
	public final void onTweetsLoaded(final List tweets, final HashMap users, final boolean loadingNewer, final Paging paging) {
		TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter != null && tweets != null) {			
			if (loadingNewer) {
				// Newer items go at the beginning of the list;
				// loop in reverse so they keep their order
				ListIterator iter = tweets.listIterator(tweets.size());
				
				while(iter.hasPrevious()) {
					final TweetItem item = (TweetItem) iter.previous();
					
					// Only items with hasId() true are inserted. An item whose getId() equals the since id
					// is skipped as the one already at the top, and a null paging skips every
					// item.
					if (item != null && item.hasId()) {
						// Make sure we don't add the item we already have
						if (paging == null || item.getId() == paging.getSinceId()) {
							continue;
						}
						
						adapter.insert(item, 0);
					}
				}
			} else {
				// We can just append the tweets as they are older
				Iterator iter = tweets.iterator();
				
				while (iter.hasNext()) {
					final TweetItem item = (TweetItem) iter.next();					
					// Older items are appended without the null or hasId() check used for newer ones.
					adapter.add(item);
				}
			}
		}
		
		if (users != null) {
			// Save the user cache map...
			Set set = users.entrySet();
			Iterator i = set.iterator();
			
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				// Only keys not yet cached are stored, so onTweetsLoaded never replaces an earlier
				// value for a user.
				String oldUrl = (String) userCache.get(me.getKey());
				
				if (oldUrl == null) {
					userCache.put(me.getKey(), me.getValue());
				}
			}
		}
		
		// Clearing loadTask before resetLoading means resetLoading does not cancel the finished
		// task.
		loadTask = null;
		resetLoading();
		loading = false;
	}
	
	private Paging buildOlderPaging() {
		Paging paging = null;
		final TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter == null) {
			return paging;
		}
		
		// Get max id from older direction
		int pos = adapter.getCount() - 1;
		
		if (pos < 0) {
			return paging;
		}
		
		try {
			if (pos < adapter.getCount()) {
				final TweetItem item = adapter.getItem(pos);
				
				if (item != null && item.hasId()) {
					paging = new Paging();
					paging.setMaxId(item.getId() - 1); // Don't load the last one again
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		
		return paging;
	}
	
	private Paging buildNewerPaging() {
		// Always returns a Paging. When the adapter is empty or the top item has no id, no since
		// id is set.
		final Paging paging = new Paging();
		final TweetAdapter adapter = (TweetAdapter) getListAdapter();
		
		if (adapter == null) {
			return paging;
		}
		
		// Get since id from the newest item
		try {
			if (adapter.getCount() > 0) {
				final TweetItem item = adapter.getItem(0);
				
				if (item != null && item.hasId()) {
					// onTweetsLoaded skips a returned item whose getId() equals this since id.
					paging.setSinceId(item.getId());
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		
		return paging;
	}
	
	@Override
	public final void showMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		
		if (toast != null) {
			toast.show();
		}
	}
	
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// Replaces the refresh action with an indeterminate progress view until resetLoading
			// clears it.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	private void resetLoading() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		if (pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
		}
		

		if (footerView != null) {
			ListView lv = pullToRefreshList.getRefreshableView();
			lv.removeFooterView(footerView);
			footerView = null;
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
