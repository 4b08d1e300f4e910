/*
 * Lazily created singleton that passes a download URL on to RequestSender and then records the
 * start time on ThemeProvider. It does so only when the network is up, the URL is the lock-screen
 * endpoint carrying the googleplay market, and the app is not preinstalled.
 */
package com.elbelix.utils;

import com.zenvivel.common.AppEnv;
import com.zenvivel.common.NetworkUtils;
import com.elbelix.base.ThemeProvider;
import com.elbelix.stats.ThemeConstants;

public class DownloadManager {
    
    private static DownloadManager mInstance;
    public static final String GOOGLE_PLAY = "googleplay";

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }
    
    public void download(String url) {
        // Requests made while offline are dropped silently; nothing is queued or retried.
        if (NetworkUtils.isNetworkAvailable(AppEnv.getContext())) {
            handleGoogleDownload(url);
        } 
    }
    
    private void handleGoogleDownload(String url) {
        // Matches what ThemeUtils.getDownloadUrl builds when the app is not preinstalled. A
        // preinstalled build uses publishType china, so its URLs never reach the sender.
        if (url.startsWith("https://theme.example:16070/getLockScreenNew?") && url.contains(GOOGLE_PLAY)) {
            if (!ThemeConstants.sIsPreinstalled) {
                RequestSender.sendRequest(url);
                ThemeProvider.startDownloadLockscreenTime = System.currentTimeMillis();
            }
        }
    }

}
