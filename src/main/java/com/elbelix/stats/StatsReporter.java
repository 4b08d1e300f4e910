/*
 * Sends analytics events through MobclickAgent for launch, apply, install, download and the theme
 * center. Most events attach a shared map of country, language and package name, built on first
 * use and then reused; the apply, install and download reports copy it into a new map before
 * adding their type, so the shared map stays unchanged. First-time variants go out once, guarded
 * by FirstLaunchFlags, which is cleared before the extra event is sent.
 */
package com.elbelix.stats;

import com.zenvivel.common.AppEnv;
import com.elbelix.utils.LocaleUtils;
import com.elbelix.utils.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public final class StatsReporter {
    /**
     * Filled once and kept for the process lifetime, so a later locale change is not reflected.
     */
    private static HashMap<String, String> sCommonParams = new HashMap<String, String>();

    private static Map<String, String> getCommonParams() {

        if (sCommonParams.isEmpty()) {

            sCommonParams.put("country", LocaleUtils.getLocale().getCountry());
            sCommonParams.put("language", LocaleUtils.getLocale().getLanguage());
            sCommonParams.put("pkg", AppEnv.getAppPackageName());
        }

        return sCommonParams;
    }

    /**
     * Always sends launch_install or launch_uninstall depending on whether the lock-screen package
     * is installed; on the first launch it also sends the matching firstTime event and clears the
     * flag so later launches skip it.
     */
    public static void reportLaunch() {

        String launchType;

        if (ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")) {
            launchType = "launch_install";
        } else {
            launchType = "launch_uninstall";
        }

        MobclickAgent.onEvent(AppEnv.getContext(), launchType, getCommonParams());

        if (FirstLaunchFlags.isFirstLaunch()) {
            FirstLaunchFlags.clearFirstLaunch();

            if (ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")) {
                launchType = "launch_firstTime_install";
            } else {
                launchType = "launch_firstTime_uninstall";
            }

            MobclickAgent.onEvent(AppEnv.getContext(), launchType, getCommonParams());
        }
    }

    /**
     * applyType is the page index text from ThemeBase, e.g. "0" for the main page; the first-time
     * event carries only the common params, without apply_type.
     */
    public static void reportApply(final String applyType) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonParams());
        params.put("apply_type", applyType);
        params.put("pkg", AppEnv.getAppPackageName());
        MobclickAgent.onEvent(AppEnv.getContext(), "apply", params);

        if (FirstLaunchFlags.isFirstApply()) {
            FirstLaunchFlags.clearFirstApply();
            MobclickAgent.onEvent(AppEnv.getContext(), "apply_firstTime", getCommonParams());
        }
    }

    public static void reportInstall(final String installType) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonParams());
        params.put("install_type", installType);
        params.put("pkg", AppEnv.getAppPackageName());
        MobclickAgent.onEvent(AppEnv.getContext(), "install", params);

        if (FirstLaunchFlags.isFirstInstall()) {
            FirstLaunchFlags.clearFirstInstall();
            // Unlike apply and download, the first-time install event reuses params, so it also
            // carries install_type.
            MobclickAgent.onEvent(AppEnv.getContext(), "install_firstTime", params);
        }
    }

    public static void reportDownload(final String downloadType) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonParams());
        params.put("download_type", downloadType);
        params.put("pkg", AppEnv.getAppPackageName());
        MobclickAgent.onEvent(AppEnv.getContext(), "download", params);

        if (FirstLaunchFlags.isFirstDownload()) {
            FirstLaunchFlags.clearFirstDownload();
            MobclickAgent.onEvent(AppEnv.getContext(), "download_firstTime", getCommonParams());
        }
    }

    /**
     * These center and panel events pass the package name as a single string value instead of a
     * parameter map.
     */
    public static void reportCenterShow() {
        MobclickAgent.onEvent(AppEnv.getContext(), "center_show", AppEnv.getAppPackageName());
    }

    /**
     * Reports both the theme package acted on in the center and this container package.
     */
    public static void reportCenterDownloadTheme(String pkg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg_center", pkg);
        params.put("pkg_container", AppEnv.getAppPackageName());
        MobclickAgent.onEvent(AppEnv.getContext(), "center_downloadTheme", params);
    }

    public static void reportCenterApplyTheme(String pkg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg_center", pkg);
        params.put("pkg_container", AppEnv.getAppPackageName());
        MobclickAgent.onEvent(AppEnv.getContext(), "center_applyTheme", params);
    }

    public static void reportCenterDialogShow() {
        MobclickAgent.onEvent(AppEnv.getContext(), "center_dialogShow", AppEnv.getAppPackageName());
    }

    public static void reportCenterDialogOk() {
        MobclickAgent.onEvent(AppEnv.getContext(), "center_dialogOk", AppEnv.getAppPackageName());
    }

    public static void reportCenterDialogCancel() {
        MobclickAgent.onEvent(AppEnv.getContext(), "center_dialogCancel", AppEnv.getAppPackageName());
    }

    public static void reportPanelShare() {
        MobclickAgent.onEvent(AppEnv.getContext(), "panel_share", AppEnv.getAppPackageName());
    }
}
