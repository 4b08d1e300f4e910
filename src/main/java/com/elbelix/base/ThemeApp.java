/*
 * Configures the shared runtime at process start: fills an AppConfig with fixed settings and this
 * application as context, hands it to AppBootstrap, then sets the preinstall flag and the region.
 */
package com.elbelix.base;

import android.app.Application;

import com.zenvivel.app.AppBootstrap;
import com.zenvivel.app.AppConfig;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.utils.LocaleUtils;
import com.elbelix.utils.ThemeUtils;

public class ThemeApp extends Application {
    private static final String LOGTAG = "iDO Theme";

    @Override
    public void onCreate() {
        super.onCreate();
        final AppConfig config = new AppConfig();
        config.context = this;
        config.channel = "App";
        config.packageName = getPackageName();
        config.debug = false;
        config.logEnabled = false;
        config.logToFile = false;
        config.logTag = LOGTAG;
        config.statsEnabled = false;
        config.flags = 134217728;
        // Exceptions from bootstrap are swallowed, so the preinstall flag and region setup below
        // still run.
        try {
            AppBootstrap.init(config);
        } catch (Exception e) {
        }
        ThemeConstants.sIsPreinstalled = ThemeUtils.isYoupinChannel();
        LocaleUtils.initRegion(getApplicationContext());
    }
}
