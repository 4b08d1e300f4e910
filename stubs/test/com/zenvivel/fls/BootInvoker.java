/*
 * Stand-in for the lockscreen app's service (see LockscreenApp): invoke_type=theme applies
 * theme_pkg and announces it with the com.zenvivel.theme.changed broadcast.
 */
package com.zenvivel.fls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BootInvoker extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("theme".equals(intent.getStringExtra("invoke_type"))) {
            LockscreenApp.usedTheme = intent.getStringExtra("theme_pkg");
            sendBroadcast(new Intent("com.zenvivel.theme.changed"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
