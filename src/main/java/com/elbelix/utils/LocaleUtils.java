/*
 * Works out whether the device counts as being in China. The SIM country ISO decides first, then
 * the value cached in FirstLaunchFlags, and only when neither exists does the configured locale's
 * country decide. Results sit in static fields, so getCountryCode, getSimCountry and getLocale
 * reflect the last initRegion call.
 */
package com.elbelix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elbelix.stats.FirstLaunchFlags;

import java.util.Locale;

/**
 * 本地化工具类
 */
public final class LocaleUtils {

    private static Locale locale;
    private static boolean chinaRegion = false;
    private static String simCountry;

    /**
     * 初始化地区
     *
     * @param context 上下文环境
     */
    public static boolean initRegion(Context context) {
        locale = context.getResources().getConfiguration().locale;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        simCountry = tm.getSimCountryIso();

        if (TextUtils.isEmpty(simCountry)) {
            simCountry = FirstLaunchFlags.getSimCountryIso();
        }

        // A country that was found is written back to FirstLaunchFlags, so later calls on a device
        // without a SIM still see it. When no country is found, chinaRegion keeps its previous
        // value.
        if (!TextUtils.isEmpty(simCountry)) {
            chinaRegion = simCountry.equalsIgnoreCase(Locale.CHINA.getCountry());
            FirstLaunchFlags.setSimCountryIso(simCountry);
        }

        return chinaRegion;
    }

    public static boolean isChinaRegion(Context context) {
        initRegion(context);
        // Example: SIM ISO "cn" gives true whatever the locale. With no SIM and no cached ISO, a
        // zh_CN locale gives true through its country.
        return !TextUtils.isEmpty(simCountry) ? chinaRegion : locale.getCountry().equals(Locale.CHINA.getCountry());
    }

    public static String getCountryCode() {
        if (locale != null) {
            return locale.getCountry();
        }
        // Empty until initRegion has set the locale.
        return "";
    }

    public static String getSimCountry() {
        return TextUtils.isEmpty(simCountry) ? "" : simCountry;
    }

    public static Locale getLocale() {
        return locale;
    }

}
