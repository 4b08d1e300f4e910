/*
 * Stand-in for the lockscreen app com.zenvivel.flashlockscreen, which can't be had here. Its
 * provider answers getType for /used_theme (the theme it applied) and /version; its service
 * BootInvoker applies a theme. install() and deliverStartedService() do the device's part under
 * Robolectric: the package manager and the provider's authority learn of the app, and the intent
 * the theme started the service with reaches the service.
 */
package com.zenvivel.fls;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LockscreenApp extends ContentProvider {
    public static final String PACKAGE = "com.zenvivel.flashlockscreen";
    static String usedTheme;
    static int versionCode;

    /** Installs the app with this versionCode, with no theme applied yet. */
    public static void install(int code) {
        versionCode = code;
        usedTheme = null;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = code;
        info.versionName = String.valueOf(code);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(LockscreenApp.class, PACKAGE);
    }

    /**
     * Hands the started service intent meant for BootInvoker to it, passing over the others,
     * and gives that intent back; null when there is none.
     */
    public static Intent deliverStartedService() {
        ComponentName invoker = new ComponentName(PACKAGE, BootInvoker.class.getName());
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !invoker.equals(intent.getComponent()));
        if (intent != null) {
            Robolectric.buildService(BootInvoker.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    @Override
    public String getType(Uri uri) {
        if ("/used_theme".equals(uri.getPath())) {
            return usedTheme;
        }
        if ("/version".equals(uri.getPath())) {
            return String.valueOf(versionCode);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
