/*
 * Persists app settings in one named SharedPreferences file, through generic typed save and get
 * methods and per-setting accessors that pair each key with its default. Each generic method first
 * re-fetches the SharedPreferences handle, so on Honeycomb and later (MODE_MULTI_PROCESS) values
 * written by another process are seen. Each one holds the instance lock, so the reload and the
 * read or write happen as one step. Writes use commit(), so they are synchronous and block the
 * caller until stored. The backend host setter rewrites the host before saving it.
 */
package com.brirevo.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class BrirevoSettingsHelper {

    private static final String TAG = BrirevoSettingsHelper.class.getName();
    /**
     * Kept so the preferences handle can be fetched again on every access, not only in the
     * constructor.
     */
    private Context mContext;
    /**
     * Every key below is stored in this one file, so renaming it means earlier stored values are
     * no longer read.
     */
    private static final String PREFS_NAME = "BrirevoPreferences";
    /**
     * Replaced on each reload; it is read and written only inside synchronized(this) blocks, apart
     * from the constructor.
     */
    private SharedPreferences mPrefs;

    private static final String PREF_SHOW_ALL_FILES_ENABLED = "show_all_files_enabled";
    private static final boolean DEFAULT_SHOW_ALL_FILES_VALUE = false;
    private static final String PREF_MOCK_VAST_ENABLED = "mock_vast_enabled";
    private static final boolean DEFAULT_MOCK_VAST_VALUE = false;
    private static final String PREF_CATALOGS_SORT_ORDER = "catalogs_sort_order";
    private static final int DEFAULT_CATALOGS_SORT_ORDER_VALUE = 0;
    private static final String PREF_AD_AUTOPLAY_ENABLED = "ad_autoplay_enabled";
    private static final boolean DEFAULT_AD_AUTOPLAY_ENABLED = true;
    private static final String PREF_LAST_LOGIN_TIME = "last_login_time";
    private static final long DEFAULT_LAST_LOGIN_TIME_VALUE = 0;
    private static final String PREF_LAST_LOGIN_ATTEMPT_TIME = "last_login_attempt_time";
    private static final long DEFAULT_LAST_LOGIN_ATTEMPT_TIME_VALUE = 0;
    private static final String PREF_LOGIN_ATTEMPT_COUNTER = "login_attempt_counter";
    private static final int DEFAULT_LOGIN_ATTEMPT_COUNTER_VALUE = 0;
    private static final String PREF_LAST_SHOW_AD_TIME = "last_show_ad_time";
    private static final long DEFAULT_LAST_SHOW_AD_TIME_VALUE = 0;
    /**
     * Public, so code outside this class can pass the key straight to the generic methods.
     */
    public static final String PREF_VAST_LOAD_TIME = "vast_load_time";
    public static final long DEFAULT_PREF_VAST_LOAD_TIME = 0;
    private static final String PREF_IS_CHANNEL_ID_REQUEST_DONE = "is_channel_id_request_done";
    private static final boolean DEFAULT_IS_CHANNEL_ID_REQUEST_DONE = false;
    private static final int DEFAULT_ENVIRONMENT_VALUE = 0;
    private static final String PREF_ENVIRONMENT = "environment";
    private static final String PREF_USER_AGENT = "user_agent";
    /**
     * A null default means getUserAgent returns null until a value has been saved.
     */
    private static final String DEFAULT_USER_AGENT_VALUE = null;
    private static final String PREF_IS_SHORTCUT_ADDED = "is_shortcut_added";
    private static final boolean DEFAULT_IS_SHORTCUT_ADDED = false;
    private static final String PREF_DEFAULT_BACKEND = "default_backend";
    /**
     * A null default means getDefaultBackendHost returns null until a host has been set.
     */
    private static final String DEFAULT_BACKEND_HOST = null;
    private static final String PREF_PUI = "pui";
    /**
     * A null default means getPUI returns null until a value has been saved.
     */
    private static final String DEFAULT_PUI = null;

    /**
     * Fetches the preferences at once, so getters work right after construction; a null context
     * throws NullPointerException here.
     */
    public BrirevoSettingsHelper(Context context) {
        mContext = context;
        reloadSharedPreferences();
    }

    /**
     * MODE_MULTI_PROCESS makes each fetch recheck the file for changes from other processes;
     * releases before API 11 fall back to MODE_PRIVATE.
     */
    private void reloadSharedPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        } else {
            mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reloads, then writes through a fresh editor; a null Boolean throws NullPointerException when
     * it is unboxed for putBoolean.
     */
    public void savePreferences(String key, Boolean value) {
        synchronized (this) {
            reloadSharedPreferences();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(key, value);
            // commit() writes before returning, unlike apply(), so a read that follows right
            // after, even from another process, sees the value.
            editor.commit();
        }
    }

    /**
     * Per the SharedPreferences contract, a null value removes the key, so later reads return the
     * caller's default.
     */
    public void savePreferences(String key, String value) {
        synchronized (this) {
            reloadSharedPreferences();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void savePreferences(String key, int value) {
        synchronized (this) {
            reloadSharedPreferences();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void savePreferences(String key, long value) {
        synchronized (this) {
            reloadSharedPreferences();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Returns false for an absent key; reading a key stored with a different type throws
     * ClassCastException.
     */
    public boolean getBooleanPrefs(String key) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getBoolean(key, false);
        }
    }

    public boolean getBooleanPrefs(String key, boolean defValue) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getBoolean(key, defValue);
        }
    }

    /**
     * Returns defValue, which may be null, when the key is absent.
     */
    public String getStringPrefs(String key, String defValue) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getString(key, defValue);
        }
    }

    /**
     * Delegates with a default of 0; the lock and the reload are done in the overload.
     */
    public int getIntPrefs(String key) {
        return getIntPrefs(key, 0);
    }

    public int getIntPrefs(String key, int defValue) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getInt(key, defValue);
        }
    }

    /**
     * Returns 0L for an absent key.
     */
    public long getLongPrefs(String key) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getLong(key, 0);
        }
    }

    public long getLongPrefs(String key, long defValue) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.getLong(key, defValue);
        }
    }

    /**
     * Tells a stored value apart from an absent one, e.g. a saved false versus no entry, which
     * getBooleanPrefs(key) both report as false.
     */
    public boolean preferenceExists(String key) {
        synchronized (this) {
            reloadSharedPreferences();
            return mPrefs.contains(key);
        }
    }

    /*
     * Getters and setters for preferences
     */

    public boolean isShowAllFilesActivated() {
        // The explicit default is false, the same as the one-argument overload would give.
        return getBooleanPrefs(PREF_SHOW_ALL_FILES_ENABLED, DEFAULT_SHOW_ALL_FILES_VALUE);

    }

    public void setShowAllFilesActivated(boolean isActivated) {
        savePreferences(PREF_SHOW_ALL_FILES_ENABLED, isActivated);
    }


    public boolean isMockVastActivated() {
        return getBooleanPrefs(PREF_MOCK_VAST_ENABLED, DEFAULT_MOCK_VAST_VALUE);

    }

    public void setMockVastActivated(boolean isActivated) {
        savePreferences(PREF_MOCK_VAST_ENABLED, isActivated);
    }

    /**
     * Stores the position as given, with no range check; an unset order reads back as 0.
     */
    public void setCatalogsSortOrder(int position) {
        savePreferences(PREF_CATALOGS_SORT_ORDER, position);
    }

    public int getCatalogsSortOrder() {
        return getIntPrefs(PREF_CATALOGS_SORT_ORDER, DEFAULT_CATALOGS_SORT_ORDER_VALUE);
    }

    public void setLastLoginTime(long lastLoginTime) {
        savePreferences(PREF_LAST_LOGIN_TIME, lastLoginTime);
    }

    /**
     * Returns 0 when no login time has been recorded.
     */
    public long getLastLoginTime() {
        return getLongPrefs(PREF_LAST_LOGIN_TIME, DEFAULT_LAST_LOGIN_TIME_VALUE);
    }

    public void setLastLoginAttemptTime(long lastLoginAttemptTime) {
        savePreferences(PREF_LAST_LOGIN_ATTEMPT_TIME, lastLoginAttemptTime);
    }

    public long getLastLoginAttemptTime() {
        return getLongPrefs(PREF_LAST_LOGIN_ATTEMPT_TIME, DEFAULT_LAST_LOGIN_ATTEMPT_TIME_VALUE);
    }

    /**
     * The counter is stored as given; callers read it, change it and write it back, and that
     * sequence is not atomic across the two calls.
     */
    public void setLoginAttemptCounter(int loginAttemptCounter) {
        savePreferences(PREF_LOGIN_ATTEMPT_COUNTER, loginAttemptCounter);
    }

    public int getLoginAttemptCounter() {
        return getIntPrefs(PREF_LOGIN_ATTEMPT_COUNTER, DEFAULT_LOGIN_ATTEMPT_COUNTER_VALUE);
    }

    public void setLastShowAdTime(long lastShowAdTime) {
        savePreferences(PREF_LAST_SHOW_AD_TIME, lastShowAdTime);
    }

    public long getLastShowAdTime() {
        return getLongPrefs(PREF_LAST_SHOW_AD_TIME, DEFAULT_LAST_SHOW_AD_TIME_VALUE);
    }

    public void setVastLoadTime(long vastLoadTime) {
        savePreferences(PREF_VAST_LOAD_TIME, vastLoadTime);
    }

    public long getVastLoadTime() {
        return getLongPrefs(PREF_VAST_LOAD_TIME, DEFAULT_PREF_VAST_LOAD_TIME);
    }

    public void setAdAutoplayEnabled(boolean autoplayEnabled) {
        savePreferences(PREF_AD_AUTOPLAY_ENABLED, autoplayEnabled);
    }

    /**
     * Defaults to true, the only per-setting flag here with a true default.
     */
    public boolean getAdAutoplayEnabled() {
        return getBooleanPrefs(PREF_AD_AUTOPLAY_ENABLED, DEFAULT_AD_AUTOPLAY_ENABLED);
    }

    public boolean isChannelIdRequestedDone() {
        return getBooleanPrefs(PREF_IS_CHANNEL_ID_REQUEST_DONE, DEFAULT_IS_CHANNEL_ID_REQUEST_DONE);
    }

    public void setChannelIdRequestDone(boolean isChannelIdRequestedDone) {
        savePreferences(PREF_IS_CHANNEL_ID_REQUEST_DONE, isChannelIdRequestedDone);
    }

    public boolean isShortcutAdded() {
        return getBooleanPrefs(PREF_IS_SHORTCUT_ADDED, DEFAULT_IS_SHORTCUT_ADDED);
    }

    public void setShortcutAdded(boolean isShortcutAdded) {
        savePreferences(PREF_IS_SHORTCUT_ADDED, isShortcutAdded);
    }

    public void setEnvironment(int position) {
        savePreferences(PREF_ENVIRONMENT, position);
    }

    /**
     * Returns 0 until an environment position has been saved.
     */
    public int getEnvironment() {
        return getIntPrefs(PREF_ENVIRONMENT, DEFAULT_ENVIRONMENT_VALUE);
    }

    public void setUserAgent(String userAgent) {
        savePreferences(PREF_USER_AGENT, userAgent);
    }

    public String getUserAgent() {
        return getStringPrefs(PREF_USER_AGENT, DEFAULT_USER_AGENT_VALUE);
    }

    /**
     * Removes every whole ".stage", ".dev" and ".int" label, e.g. "api.stage.host" becomes
     * "api.host", while "api.internal" stays. A null argument throws NullPointerException.
     */
    public void setDefaultBackendHost(String defaultBackendHost) {
        // The lookahead requires the label to be followed by a dot, a colon, a slash or the end of
        // the string, so ".stager" is kept while "x.stage:8080" becomes "x:8080".
        defaultBackendHost = defaultBackendHost.replaceAll("\\.stage(?=[.:/]|$)", "");
        // Works on the previous step's result, so "a.stage.dev" ends as "a" after both passes.
        defaultBackendHost = defaultBackendHost.replaceAll("\\.dev(?=[.:/]|$)", "");
        defaultBackendHost = defaultBackendHost.replaceAll("\\.int(?=[.:/]|$)", "");
        // Only the rewritten host is stored, so getDefaultBackendHost never returns the removed
        // labels.
        savePreferences(PREF_DEFAULT_BACKEND, defaultBackendHost);
    }

    public String getDefaultBackendHost() {
        // Returns the stored, already rewritten host, or null if none was set.
        return getStringPrefs(PREF_DEFAULT_BACKEND, DEFAULT_BACKEND_HOST);
    }

    public void setPUI(String pui) {
        savePreferences(PREF_PUI, pui);
    }

    public String getPUI() {
        // Returns null until setPUI has stored a value.
        return getStringPrefs(PREF_PUI, DEFAULT_PUI);
    }

}
