/*
 * Converts between dp and px and reports screen size and status bar height from the default
 * display's metrics. Density and screen size are read on first use and cached in static fields, so
 * later display changes are not picked up.
 */
package com.zenvivel.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils {
    private static Rect sVisibleFrame = new Rect();
    private static float sDensity = 0;
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    private static float getDensity() {
        // Zero marks the density as not yet read.
        if (sDensity == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowMgr =
                    (WindowManager) AppEnv.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowMgr.getDefaultDisplay().getMetrics(metrics);
            sDensity = metrics.density;
        }

        return sDensity;
    }

    private static synchronized void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr =
                (WindowManager) AppEnv.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);

        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;

        // Always report the portrait orientation: width is the shorter side
        if (sScreenHeight < sScreenWidth) {
            int tmp = sScreenHeight;
            sScreenHeight = sScreenWidth;
            sScreenWidth = tmp;
        }
    }

    /**
     * Portrait width, the shorter side, e.g. a 1920x1080 landscape reading gives 1080.
     */
    public static int getScreenWidth() {
        if (sScreenWidth == 0) {
            updateScreenSize();
        }

        return sScreenWidth;
    }

    public static int getScreenHeight() {
        if (sScreenHeight == 0) {
            updateScreenSize();
        }

        return sScreenHeight;
    }

    public static int pxToDp(int px) {
        return (int) (px / getDensity() + 0.5f);
    }

    /**
     * Uses the top of the decor view's visible frame, so it returns 0 for a null activity, before
     * layout, or when the frame starts at the screen top; one shared Rect is reused across calls.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;

        if (activity != null) {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(sVisibleFrame);
            if (sVisibleFrame.top > 0) {
                result = sVisibleFrame.top;
            }
        }

        return result;
    }

}
