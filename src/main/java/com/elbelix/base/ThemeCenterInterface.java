/*
 * Exposes methods to JavaScript running in a web view, so the page can fetch initial statistics
 * JSON, open a store listing, change the title view and apply a theme. The web view calls these
 * methods on a background thread, so view changes and the lockscreen start are posted through
 * TaskExecutor.runOnUiThread. Applying a theme writes the chosen package and id into the shared
 * ThemeWebViewController singleton. It then either starts the lockscreen service or shows an
 * install or update dialog.
 */
package com.elbelix.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.zenvivel.common.AppEnv;
import com.zenvivel.app.DataReport;
import com.zenvivel.thread.TaskExecutor;
import com.elbelix.stats.StatsReporter;
import com.elbelix.utils.ThemeUtils;

import java.io.File;
import java.util.List;

public class ThemeCenterInterface {
	/**
	 * Title view changed by setTitle; it may be null, and setTitle then does nothing.
	 */
	private TextView mThemeTitle;
	/**
	 * Activity passed as the host of the apply dialogs.
	 */
	private Activity mThemeCenterActivity;

	public ThemeCenterInterface(TextView tv, Activity activity) {
		mThemeTitle = tv;
		mThemeCenterActivity = activity;
	}

	@JavascriptInterface
	public String getInitJson() {
		return ThemeUtils.buildStatisticsJson(AppEnv.getContext());
	}

	@JavascriptInterface
	public void dlByWeb(String imgId, String try_imgUrl, String tName,
			String srcUrl, String toFile) {

	}

	@JavascriptInterface
	public int CancelDL(String imgId, String try_imgUrl, String tName,
			String toFile) {
		return -1;
	}

	@JavascriptInterface
	public void openGooglePlay(final String type) {
		StatsReporter.reportCenterDownloadTheme(type);
		// The market: scheme is tried first so the store app opens directly; type is used as the
		// package id.
		Uri uri = Uri.parse("market://details?id=" + type);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		List<ResolveInfo> infos = AppEnv.getContext().getPackageManager()
				.queryIntentActivities(goToMarket, 0);
		boolean isFind = false;
		// Only an activity from the Play Store package is targeted, and other handlers of market:
		// links are skipped.
		for (ResolveInfo info : infos) {
			if (info.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {
				ActivityInfo activityInfo = info.activityInfo;
				ComponentName cn = new ComponentName(
						activityInfo.applicationInfo.packageName,
						activityInfo.name);
				goToMarket.setComponent(cn);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an Activity.
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppEnv.getContext().startActivity(goToMarket);
				isFind = true;
				break;
			}
		}
		// Falls back to the web listing when no store activity matched, including when the query
		// returns an empty list.
		if (!isFind) {
			Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ type);
			Intent goToWebStore = new Intent(Intent.ACTION_VIEW, webUri);
			goToWebStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppEnv.getContext().startActivity(goToWebStore);
		}
	};

	@JavascriptInterface
	public void setTitle(final String title) {
		// Posted to the UI thread because the JavaScript bridge calls in on a background thread
		// and views may only be changed on the UI thread.
		TaskExecutor.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mThemeTitle != null) {
					mThemeTitle.setText(title);
				}
			}
		});
	}

	@JavascriptInterface
	public void use(final String type, final String themeUsePkg,
			final String themeUseId) {
		// The selection is recorded before any checks, so it is set even when only a dialog
		// follows or type is not "theme".
		ThemeWebViewController.getInstance().mThemeUsePkg = themeUsePkg;
		ThemeWebViewController.getInstance().mThemeUseId = themeUseId;
		
		// Expected location of the downloaded lockscreen APK; whether it is a valid archive
		// decides which install dialog is shown.
		String apolloFilePath = DataReport.downloadDir + File.separator
				+ "flashlockscreen.apk";
		if (type.equals("theme")) {
			// Applies directly only when the lockscreen package is installed and reports itself up
			// to date.
			if (ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")
					&& ThemeUtils.isLockscreenUpToDate()) {
				TaskExecutor.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						StatsReporter.reportCenterApplyTheme(themeUsePkg);
						ThemeUtils.startLockscreenService(themeUsePkg, true);
					}
				});
			}
			if (!ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")) {
				// The boolean tells the install dialog whether a valid APK is already on disk.
				if (ThemeUtils.isValidApkArchive(apolloFilePath)) {
					ThemeUtils.showApplyDialog("install", true,
							mThemeCenterActivity);
				} else {
					ThemeUtils.showApplyDialog("install", false,
							mThemeCenterActivity);
				}
			} else {
				if (ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")
						&& !ThemeUtils.isLockscreenUpToDate()) {
					// An outdated install has any old APK at the path deleted, so the update
					// dialog is shown with false, meaning no local file.
					File file = new File(apolloFilePath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					ThemeUtils.showApplyDialog("update", false,
							mThemeCenterActivity);
				}
			}
		}
	}
}
