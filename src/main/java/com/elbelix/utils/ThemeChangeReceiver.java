/*
 * Receiver registered by ThemeChangeListeners.register. It calls the static listener's onChanged
 * for each theme-changed broadcast and does nothing when no listener is set.
 */
package com.elbelix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 切换主题的监听类的广播处理类
 */
final class ThemeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ThemeChangeListeners.listener != null) {
            ThemeChangeListeners.listener.onChanged();
        }
    }
}
