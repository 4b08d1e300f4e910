/*
 * Persists one-time flags for first launch, apply, download and install, plus a stored SIM country
 * code, as PrefsStore entries.
 */
package com.elbelix.stats;

import com.zenvivel.prefs.PrefsStore;

public final class FirstLaunchFlags {

	private static String KEY_FIRST_LAUNCH = "first_launch";
	private static String KEY_FIRST_APPLY = "first_Apply";
	private static String KEY_FIRST_DOWNLOAD = "first_Download";
	private static String KEY_FIRST_INSTALL = "first_Install";

	private static String KEY_SIM_COUNTRY_ISO = "sim_county_iso";

	/**
	 * Each isFirst method returns true until its clear method writes false, since an absent key
	 * defaults to true; nothing here sets a flag back, so clearing is permanent.
	 */
	public static Boolean isFirstLaunch() {
		return PrefsStore.getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public static void clearFirstLaunch() {
		PrefsStore.putBoolean(KEY_FIRST_LAUNCH, false);
	}

	public static Boolean isFirstApply() {
		return PrefsStore.getBoolean(KEY_FIRST_APPLY, true);
	}

	public static void clearFirstApply() {
		PrefsStore.putBoolean(KEY_FIRST_APPLY, false);
	}

	public static Boolean isFirstDownload() {
		return PrefsStore.getBoolean(KEY_FIRST_DOWNLOAD, true);
	}

	public static void clearFirstDownload() {
		PrefsStore.putBoolean(KEY_FIRST_DOWNLOAD, false);
	}

	public static Boolean isFirstInstall() {
		return PrefsStore.getBoolean(KEY_FIRST_INSTALL, true);
	}

	public static void clearFirstInstall() {
		PrefsStore.putBoolean(KEY_FIRST_INSTALL, false);
	}

	/**
	 * Returns an empty string when no country code has been stored.
	 */
	public static String getSimCountryIso() {
		return PrefsStore.getString(KEY_SIM_COUNTRY_ISO, "");
	}

	public static void setSimCountryIso(final String isoCountryCode) {
		PrefsStore.putString(KEY_SIM_COUNTRY_ISO, isoCountryCode);
	}



}
