/*
 * Filled in by the application before init; of its fields, AppBootstrap reads only context,
 * channel, packageName and the three log settings.
 */
package com.zenvivel.app;

import android.content.Context;

/**
 * Settings the application hands to {@link AppBootstrap#init(AppConfig)}.
 */
public final class AppConfig {
    public Context context;
    public String channel;
    public String packageName;
    public boolean debug;
    public boolean logEnabled;
    public boolean logToFile;
    public String logTag;
    public boolean statsEnabled;
    public int flags;
}
