/*
 * Shows the media shared with one contact as sections keyed by an integer, each a header label
 * followed by a FlowLayout of thumbnails. onCreate starts MediaGroupLoader with the JID.
 * renderSections takes a grouping plus its keys in display order, and either rebuilds every
 * section or, when isIncrementalUpdate allows, only replaces the stored grouping. Four maps keyed
 * by section key hold the items, layouts, headers and thumbnail views, and are cleared and
 * refilled together. Thumbnails start as the launcher placeholder and are filled by
 * MediaThumbnailLoader on BackgroundExecutor's pool.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.adapters.FlowLayout;
import com.rensario.encchat.adapters.BaseFlowLayout;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.model2.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProfileViewMedia extends com.actionbarsherlock.app.SherlockFragmentActivity {

	final String logTag = ProfileViewMedia.class.getSimpleName();

	LinearLayout galleryLayout;

	private LayoutInflater inflater;

	private Drawable placeholderDrawable;

	String jid;

	/**
	 * The last grouping rendered; it stays empty until the first render, so the first render
	 * always does a full build.
	 */
	final HashMap<Integer, ArrayList<MediaItem>> itemsByMonth = new HashMap<>();

	final HashMap<Integer, FlowLayout> sectionAdapters = new HashMap<>();

	final HashMap<Integer, View> sectionHeaders = new HashMap<>();

	/**
	 * Thumbnail views per key, each tagged with its mediaId so refreshThumbnail can find it.
	 */
	final HashMap<Integer, ArrayList<View>> sectionViews = new HashMap<>();

	BroadcastReceiver refreshReceiver = new MediaReceiver(this);

	/**
	 * Fixed pool of six threads, made lazily in buildSections and shut down in onDestroy.
	 */
	ExecutorService executor;

	static long lastRefreshTime;

	/**
	 * onActivityResult closes this screen when a request with this code returns RESULT_OK.
	 */
	public static final int REQUEST_VIEW_MEDIA = 1;

	/**
	 * The image view's id is its position within its own section, so ids repeat across sections;
	 * the click listener gets the same position, the item and the JID.
	 */
	@SuppressLint("InflateParams") private View createThumbnail(MediaItem item, int position) {
		View view = inflater.inflate(R.layout.thumbnail_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setOnClickListener(new MediaClickListener(this, item, position, jid));
		imageView.setId(position);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageDrawable(placeholderDrawable);
		return view;
	}

	private ArrayList<View> buildThumbnailViews(ArrayList<MediaItem> items) {

		ArrayList<View> views = new ArrayList<>();

		for (int i = 0; i < items.size(); i++) {
			MediaItem item = items.get(i);
			View vi = createThumbnail(item, i);
			vi.setTag(item.mediaId);
			views.add(vi);
		}
		return views;
	}

	/**
	 * Posts MediaViewRemoveTask to the UI thread for the first view whose tag equals the item's
	 * mediaId; an unknown key leaves views null, and the resulting exception is only logged.
	 */
	private void refreshThumbnail(int key, MediaItem item) {
		try {
			ArrayList<View> views = sectionViews.get(key);
			for (final View v : views) {
				if (v.getTag().equals(item.mediaId)) {
					runOnUiThread(new MediaViewRemoveTask(this, key, v));
					break;
				}
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}


	private void addSectionView(View view) {
		galleryLayout.addView(view);
	}

	private void addViewsToLayout(ArrayList<View> views, BaseFlowLayout layout) {
		for (View view : views) {
			layout.addView(view);
		}
	}

	private void loadThumbnails(ArrayList<MediaItem> mediaItems, ArrayList<View> thumbnails, boolean last) {
		BackgroundExecutor.submitToPool(new MediaThumbnailLoader(this, mediaItems, thumbnails, last));
	}

	/**
	 * An empty key list clears the gallery and closes the screen. An incremental update replaces
	 * only itemsByMonth and keeps the views; anything else clears all four maps and builds every
	 * section again.
	 */
	void renderSections(HashMap<Integer, ArrayList<MediaItem>> items, ArrayList<Integer> sortedSections) {
		if (sortedSections.size() == 0) {
			galleryLayout.removeAllViews();
			finish();
		}
		if (!itemsByMonth.isEmpty() && isIncrementalUpdate(items, itemsByMonth)) {
			itemsByMonth.clear();
			itemsByMonth.putAll(items);
		} else {
			try {
				galleryLayout.removeAllViews();
				sectionAdapters.clear();
				sectionHeaders.clear();
				sectionViews.clear();
				buildSections(items, sortedSections);
				itemsByMonth.clear();
				itemsByMonth.putAll(items);
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
			}
		}
	}

	private boolean containsMedia(ArrayList<MediaItem> items, MediaItem item) {
		for (MediaItem i : items) {
			if (i.mediaId.equalsIgnoreCase(item.mediaId))
				return true;
		}
		return false;
	}

	/**
	 * Not a pure test: it may post thumbnail updates to the UI thread while deciding. A new
	 * section, fewer sections than before, or any section that grew or shrank, returns false and
	 * forces a full rebuild.
	 */
	private boolean isIncrementalUpdate(HashMap<Integer, ArrayList<MediaItem>> latest, HashMap<Integer, ArrayList<MediaItem>> previous) {
		boolean incremental = true;

		if (latest.size() >= previous.size()) {
			for (Integer e : latest.keySet()) {
				if (!previous.containsKey(e)) {
					return false;
				}
			}
		} else if (latest.size() < previous.size())
			return false;

		// Example: previous {1:[a,b]} and latest {1:[a,c]} keep the sizes equal, so the result is
		// true and the views stay as they are. Latest {1:[a,b],2:[c]} has already returned false
		// at key 2.
		for (Integer key : latest.keySet()) {
			ArrayList<MediaItem> newMedia = latest.get(key);
			ArrayList<MediaItem> oldMedia = previous.get(key);

			if (oldMedia != null && newMedia.size() > oldMedia.size()) {
				for (MediaItem m : newMedia) {
					if (!containsMedia(oldMedia, m)) {
						refreshThumbnail(key, m);
					}
				}
				incremental = false;
				break;
			}

			if (oldMedia != null && newMedia.size() < oldMedia.size()) {
				incremental = false;
				break;
			}

		}

		return incremental;
	}

	/**
	 * Keys are walked in the given order and keys absent from items are skipped. Each section adds
	 * its header and then its FlowLayout, so the label sits above its thumbnails, and all three
	 * maps are filled before thumbnail loading starts.
	 */
	private void buildSections(HashMap<Integer, ArrayList<MediaItem>> items, ArrayList<Integer> sortedSections) {

		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(6);
		}

		for (int i = 0; i < sortedSections.size(); i++) {
			int key = sortedSections.get(i);

			ArrayList<MediaItem> mediaItems = items.get(key);
			if (mediaItems != null) {
				View view = inflater.inflate(R.layout.profile_view_media_seperator_template, null);
				TextView textView = (TextView) view.findViewById(R.id.textView1);
				textView.setText(getMonthLabel(key));
				final FlowLayout layout = new FlowLayout(this);


				ArrayList<View> thumbnails = buildThumbnailViews(mediaItems);

				addViewsToLayout(thumbnails, layout);

				sectionAdapters.put(key, layout);
				sectionHeaders.put(key, view);
				sectionViews.put(key, thumbnails);

				addSectionView(view);
				addSectionView(layout);

				loadThumbnails(mediaItems, thumbnails, i == sortedSections.size());
			}

		}

	}

	private void removeSection(int key) {
		try {
			// The removal runs on the UI thread; a failure to post it is only logged.
			runOnUiThread(new MediaRemoveRunnable(this, key));
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}

	}

	/**
	 * Keys 1 to 12 become month names, with key 3 giving array index 2; any other key, such as
	 * 2015, is shown as the number itself.
	 */
	private String getMonthLabel(int key) {
		if (key <= 12 && key > 0)
			return getMonthName(key - 1);
		else
			return String.valueOf(key);
	}

	private String getMonthName(int month) {
		String[] monthName = getResources().getStringArray(R.array.month_in_year);
		// An index outside 1 to length−1 returns the first entry.
		return month > 0 && month < monthName.length ? monthName[month] : monthName[0];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode==REQUEST_VIEW_MEDIA) {

			finish();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		// Saved state is read in preference to the intent; onSaveInstanceState writes JID under
		// the same key.
		Bundle b = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		jid = b.getString("JID");

		setContentView(R.layout.profile_view_media);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.profile_detail_media);
		galleryLayout = (LinearLayout) findViewById(R.id.gallerylyout);
		inflater = getLayoutInflater();
		placeholderDrawable = getResources().getDrawable(R.drawable.ic_launcher);

		// The receiver is registered on the application context, so it is not tied to this window.
		LocalBroadcastHelper.getInstance().registerReceiver(getApplicationContext(), refreshReceiver, "REFRESH_MEDIA_COUNT", null);
		new MediaGroupLoader(this, this, jid).execute();
	}

	@Override
	protected void onDestroy() {

        if(executor != null){
            try{
                // shutdownNow interrupts running tasks and drops queued ones before the plain
                // shutdown call.
                executor.shutdownNow();
                executor.shutdown();
            }catch(Exception ex){
            }
        }

		LocalBroadcastHelper.getInstance().unregisterReceiver(this, refreshReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:

				finish();
				break;

		}

		// Returns false even after handling the home item.
		return false;
	}

	@Override protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

	@Override protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("JID", jid);
		super.onSaveInstanceState(outState);
	}
}
