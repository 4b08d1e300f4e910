/*
 * Holds one static listener and a dynamically registered receiver for the theme-changed broadcast;
 * ThemeChangeReceiver forwards each broadcast to the listener. register also arms a 10-second
 * timer on the handler. When the timer fires, unregister drops both the receiver and the listener,
 * so callbacks arrive only within that window unless unregister is called sooner.
 */
package com.elbelix.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.zenvivel.common.AppEnv;

/**
 * 切换主题的监听类
 */
public final class ThemeChangeListeners {
    /**
     * 切换主题监听器
     */
    public interface OnThemeChangedListener {
        /**
         * 回调
         */
        void onChanged();
    }

    public static OnThemeChangedListener listener = null;
    private static BroadcastReceiver receiver = null;
    /**
     * Created at class load with the no-argument constructor, so it binds to the looper of the
     * thread that first touches this class.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                unregister();
            }
        }
    };

    public static void register() {
        if (receiver == null) {
            receiver = new ThemeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenvivel.theme.changed");
            AppEnv.getContext().registerReceiver(receiver, filter);
            // Runs only when a new receiver is registered, so calling register again while one is
            // active does not restart the 10-second window.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    public static void unregister() {
        if (receiver != null) {
            handler.removeMessages(0);
            AppEnv.getContext().unregisterReceiver(receiver);
            receiver = null;
            // The listener is cleared as well, so callers must set it again for each register
            // cycle.
            listener = null;
        }
    }

    public static void setListener(OnThemeChangedListener l) {
        listener = l;
    }
}
