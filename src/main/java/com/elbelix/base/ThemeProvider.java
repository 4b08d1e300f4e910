/*
 * Content provider whose only working method is getType. getType returns "use" for the "use" path
 * under the app's package authority while a lockscreen download happened recently, and null
 * otherwise. The check reads two static timestamps that ThemeMain resets to 0, and the data
 * methods return null or 0.
 */
package com.elbelix.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.elbelix.stats.ThemeConstants;

public class ThemeProvider extends ContentProvider {

	private static final String PATH_USE = "use";

	private static final int QUERY_USE = 0;

	/**
	 * Milliseconds since the epoch; 0 means unset and keeps downloadEvent false.
	 */
	public static long startDownloadLockscreenTime = 0;
	public static long finishDownloadLockscreenTime = 0;

	private static UriMatcher matcher = null;
	
	private void init(Context context) {
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(context.getPackageName(), PATH_USE, QUERY_USE);
	}
	
	/**
	 * Preinstalled builds measure from the finish time with a 180000 ms (3 minute) window, and
	 * others measure from the start time with 15 minutes. Math.abs lets a future timestamp count
	 * as well. A timestamp left at 0 differs from now by the whole epoch time, so the result is
	 * false.
	 */
	public boolean downloadEvent() {
		if (ThemeConstants.sIsPreinstalled) {
			return Math.abs(finishDownloadLockscreenTime
					- System.currentTimeMillis()) < 3 * 60 * 1000;
		} else {
			return Math.abs(startDownloadLockscreenTime
					- System.currentTimeMillis()) < 15 * 60 * 1000;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public boolean onCreate() {
		init(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		if (matcher.match(uri) == QUERY_USE && downloadEvent()) {
			return PATH_USE;
		}
		return null;
	}

}
