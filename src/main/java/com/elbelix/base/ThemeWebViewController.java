/*
 * One instance, made under a lock on the first getInstance call and kept for the life of the
 * process, holds the center and detail web views, the flags for an open child window, a load error
 * and a download, and the package and id of the theme asked to be used.
 */
package com.elbelix.base;

import android.webkit.WebView;

/**
 * State of the theme center's web views, shared with the page's interface.
 */
public class ThemeWebViewController {
    private static ThemeWebViewController sInstance;

    public WebView mCenterWebView;
    public WebView mDetailWebView;
    public boolean isChildOpen;
    public boolean isError;
    public boolean isDownloading;
    public boolean isWebViewChange;
    public String mThemeUsePkg;
    public String mThemeUseId;

    public static synchronized ThemeWebViewController getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeWebViewController();
        }
        return sInstance;
    }
}
