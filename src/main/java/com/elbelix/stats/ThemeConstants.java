/*
 * Shared constants and the process-wide preinstall flag, which ThemeApp sets at startup.
 */
package com.elbelix.stats;

import com.zenvivel.app.DataReport;

import java.io.File;

public final class ThemeConstants {
	/**
	 * Download target inside DataReport.downloadDir that ThemeBase checks, installs and deletes.
	 */
	public static final String APK_PATH = DataReport.downloadDir
			+ File.separator + "flashlockscreen.apk";

	public static String KEY_FIRST_LAUNCH = "first_launch";
	public static String KEY_COMMON_CONFIG = "common_config";

	public static boolean sIsPreinstalled;

    public static String THEME_DETAIL_PACKAGE = "com.idotools.theme_detail";
}
