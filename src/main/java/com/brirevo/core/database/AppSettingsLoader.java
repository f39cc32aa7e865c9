/*
 * Lazily parses the bundled JSON resource with Gson into one cached AppSettings. The class lock
 * makes concurrent first calls parse only once. Every caller shares that object and may change it.
 */
package com.brirevo.core.database;

import android.content.Context;

import com.brirevo.core.R;
import com.brirevo.core.json.entity.AppSettings;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the app settings shipped in res/raw/app_settings.json once, and gives every caller the
 * same object.
 */
public class AppSettingsLoader {

	/**
	 * Ad domains used when the settings name no backend host.
	 */
	public static final String[] adDomains = { "adserver.example" };

	private static AppSettings settings;

	public static synchronized AppSettings getSettings(Context context) {
		// If Gson throws, settings stays null, so the next call parses again.
		if (settings == null) {
			Reader reader = new InputStreamReader(
					context.getResources().openRawResource(R.raw.app_settings), StandardCharsets.UTF_8);
			settings = new Gson().fromJson(reader, AppSettings.class);
		}
		return settings;
	}
}
