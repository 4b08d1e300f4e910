/*
 * Copies the config into the environment and the logger, and starts background tasks last, so they
 * begin only after the context and log settings are in place.
 */
package com.zenvivel.app;

import com.zenvivel.common.AppEnv;
import com.zenvivel.log.Logger;

/**
 * Sets the common library up for the application.
 */
public final class AppBootstrap {

    public static void init(final AppConfig config) {
        AppEnv.init(config.context, config.channel, config.packageName);
        Logger.enabled = config.logEnabled;
        Logger.toFile = config.logToFile;
        Logger.tag = config.logTag;
        AppEnv.startBackgroundTasks();
    }
}
