/*
 * Holds one process-wide object, created lazily with double-checked locking. The data engine is
 * built on first demand with the user agent, and the parsed VAST ad is kept until deleteAdSpec
 * clears it. getDataEngine calls getUA while holding the same instance lock, which is fine because
 * Java locks are re-entrant.
 */
package com.brirevo.core;

import android.content.Context;
import android.webkit.WebSettings;

import com.brirevo.core.api.AdRepository;
import com.brirevo.core.util.BrirevoSettingsHelper;
import com.brirevo.core.vast.VastParser;

/**
 * The SDK's process-wide state: settings, the data engine and the last loaded ad. Made on the
 * first getInstance call from the application context.
 */
public class BrirevoApplication {

	/**
	 * Being volatile lets the double-checked publish in getInstance see a fully built object. The
	 * tests reset this field through reflection.
	 */
	private volatile static BrirevoApplication instance;

	private final Context context;
	private final BrirevoSettingsHelper settingsHelper;
	private AdRepository dataEngine;
	private volatile VastParser vastObject;

	private BrirevoApplication(Context context) {
		this.context = context;
		this.settingsHelper = new BrirevoSettingsHelper(context);
	}

	public static BrirevoApplication getInstance(Context context) {
		if (instance == null) {
			synchronized (BrirevoApplication.class) {
				if (instance == null) {
					// Only the first caller's context is used, reduced to the application context,
					// so no activity is held here.
					instance = new BrirevoApplication(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public BrirevoSettingsHelper getSettingsHelper() {
		return settingsHelper;
	}

	public synchronized AdRepository getDataEngine() {
		if (dataEngine == null) {
			// Built once, so a user agent saved after this point never reaches the existing
			// engine.
			dataEngine = new AdRepository(context, settingsHelper, getUA());
		}
		return dataEngine;
	}

	public VastParser getVastObject() {
		return vastObject;
	}

	public void setVastObject(VastParser vastObject) {
		this.vastObject = vastObject;
	}

	public void deleteAdSpec() {
		vastObject = null;
	}

	/**
	 * The saved user agent, or the WebView's default one, saved on first use.
	 */
	public synchronized String getUA() {
		String userAgent = settingsHelper.getUserAgent();
		// Null means nothing is saved yet. The fetched default is stored, so later calls skip
		// WebSettings.
		if (userAgent == null) {
			userAgent = WebSettings.getDefaultUserAgent(context);
			settingsHelper.setUserAgent(userAgent);
		}
		return userAgent;
	}
}
