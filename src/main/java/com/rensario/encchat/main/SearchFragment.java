/*
 * A list fragment that keeps search keywords in static fields. newInstance sets them for every
 * instance, and onCreate keeps the host activity as a MainActivity.
 */
package com.rensario.encchat.main;

import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.MainActivity;

import java.lang.reflect.Field;

public class SearchFragment extends com.actionbarsherlock.app.SherlockListFragment
{
	public static final String			TAG					= SearchFragment.class.getSimpleName();
	private com.actionbarsherlock.app.SherlockFragmentActivity	activity;
	private Field						searchField			= null;
	private boolean						enabled				= true;
	private boolean						pending				= false;
	private boolean						searching			= false;

	/**
	 * Static, so each call to newInstance overwrites both keywords for all instances.
	 */
	private static String				searchKeyword		= "";
	private static String				searchResultKeyword	= "";

	/**
	 * The bundle must not be null. A missing key stores null, because Bundle.getString returns
	 * null for absent keys.
	 */
	public static SearchFragment newInstance(Bundle bundle)
	{
		SearchFragment instance = new SearchFragment();
		SearchFragment.searchKeyword = bundle.getString("SearchKeyword");
		SearchFragment.searchResultKeyword = bundle.getString("SearchResultKeyword");

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLogger.logDebug(SearchFragment.TAG, "onCreate() ");
		// getSherlockActivity() must return a MainActivity, or this cast throws ClassCastException.
		this.activity = (MainActivity) getSherlockActivity();
	}
}
