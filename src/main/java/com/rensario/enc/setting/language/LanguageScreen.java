/*
 * Lets the user pick the app language from a list and applies it. The rows come from the
 * language_array resource. The name saved in SettingsPreference is ticked, or appended and ticked
 * when the array does not contain it. The close menu item saves the ticked name; if the name
 * changed, it switches the resource locale and restarts the app at SplashScreen. Back and home
 * close the screen without saving.
 */
package com.rensario.enc.setting.language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.ui.screen.SplashScreen;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageScreen extends SherlockFragmentActivity {

	private ListView listView;
	/**
	 * Package-private so LanguageItemClickListener can read and move the selection through it.
	 */
	LanguageAdapter adapter;
	private MenuItem[] menuItems = new MenuItem[1];
	private final int mode = 1;
	private Locale locale = null;

	private Context context;
	private AppPreferences appStore;

	/**
	 * Flags the first item whose name equals currentLanguage exactly, with case mattering. With no
	 * match, a new selected item with that name is added at the end. On a list of fresh items, one
	 * item ends up ticked.
	 */
	private ArrayList<LanguageItem> markSelected(
			ArrayList<LanguageItem> listItems, String currentLanguage) {
		boolean isMarked = false;
		for (LanguageItem item : listItems) {
			if (item.getName().equals(currentLanguage)) {
				isMarked = true;
				item.setSelected(true);
				break;
			}
		}

		if (!isMarked) {
			LanguageItem others = new LanguageItem(currentLanguage);
			others.setSelected(true);
			listItems.add(others);
		}

		return listItems;
	}

	private void populateList() {
		ArrayList<LanguageItem> listItems = new ArrayList<LanguageItem>();

		String[] languages = new String[getResources().getStringArray(
				R.array.language_array).length];
		languages = getResources().getStringArray(R.array.language_array);

		// One unselected item per array entry, in resource order.
		for (int i = 0; i < languages.length; i++) {
			LanguageItem languageItem = new LanguageItem(languages[i]);
			listItems.add(languageItem);
		}

		adapter = new LanguageAdapter(getApplicationContext(),
				R.layout.language_selection_item, markSelected(listItems,
						SettingsPreference.getInstance(getApplicationContext())
								.getLanguage()));
		listView.setAdapter(adapter);
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new LanguageItemClickListener(this));
	}

	private void applyLanguage() {
		String previousLanguage = SettingsPreference.getInstance(
				getApplicationContext()).getLanguage();
		// The saved name is the item at the adapter's selected index. getView sets that index when
		// it draws the ticked row, and the click listener sets it on each change.
		SettingsPreference.getInstance(getApplicationContext()).setLanguage(
				((LanguageItem) adapter.getItem(adapter.getSelectedPosition()))
						.getName());
		// Case is ignored here, so a change in letter case alone saves the name but does not
		// switch the locale or restart.
		if (!previousLanguage.equalsIgnoreCase(SettingsPreference.getInstance(
				getApplicationContext()).getLanguage())) {
			// English in any letter case gives the code en; every other name gives in.
			if (SettingsPreference.getInstance(getApplicationContext())
					.getLanguage().equalsIgnoreCase("English"))
				appStore.setLang("en");
			else
				appStore.setLang("in");

			String lang = appStore.getLanguageCode();
			locale = new Locale(lang);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Changes the locale used by later resource lookups. Views that are already built keep
			// their old text, which is why the app is restarted next.
			conf.locale = locale;
			res.updateConfiguration(conf, dm);
			// restart new activity
			Intent intent = new Intent();
			intent.setClass(this, SplashScreen.class);
			// NEW_TASK with CLEAR_TASK empties the existing task, so every screen is rebuilt from
			// SplashScreen under the new locale.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

		}
	}

	@Override
	public void onBackPressed() {
		// Closes without calling applyLanguage, so a changed tick is discarded.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		OfflineManager.getInstance(this).onActivityStart();
		setContentView(R.layout.activity_language);
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.language);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);

		this.appStore = AppPreferences.initInstance(this.getApplicationContext());

		// listView must be found before populateList, which sets the adapter on it.
		listView = (ListView) this.findViewById(R.id.lvLanguage);
		populateList();
		bindItemClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Id 1 is the case onOptionsItemSelected handles by saving and closing.
		menuItems[0] = menu.add(0, 1, 0, R.string.lang_close);
		// always shown, with text
		menuItems[0].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			applyLanguage();
			finish();
			break;
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

}
