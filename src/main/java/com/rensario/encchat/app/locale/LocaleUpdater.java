package com.rensario.encchat.app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.rensario.encchat.app.AppPreferences;

import java.util.Locale;

/**
 * Puts the language the user chose (LanguageScreen stores it) into the resource configuration, so
 * the screens created afterwards inflate with it.
 */
public class LocaleUpdater {
	private final Context context;

	public LocaleUpdater(Context context) {
		this.context = context;
	}

	public void apply() {
		Locale locale = new Locale(AppPreferences.initInstance(context).getLanguageCode());
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}
}
