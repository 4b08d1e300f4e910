/*
 * Theme-center helpers built around one shared ThemeBean, currentTheme, which loadThemeConfig
 * parses from the theme.xml asset and which the preview layout and isLockscreenUpToDate read.
 * Other helpers query the package manager, build the statistics JSON, and show the install/update
 * dialog. That dialog either installs the APK at ThemeConstants.APK_PATH or hands getDownloadUrl
 * to DownloadManager. Further helpers start the lock-screen service with a theme package and open
 * links, preferring the Play Store app. Two values come from the com.zenvivel.flashlockscreen
 * content provider through getType.
 */
package com.elbelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvivel.common.AppEnv;
import com.zenvivel.common.DisplayUtils;
import com.zenvivel.files.FilePaths;
import com.elbelix.base.ThemeCenter;
import com.elbelix.bean.ThemeBean;
import com.elbelix.stats.ResourceRefs;
import com.elbelix.stats.StatsReporter;
import com.elbelix.stats.ThemeConstants;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 工具类
 */
public final class ThemeUtils {

    /**
     * Null until loadThemeConfig parses successfully; readers must handle null, as fillPreviews
     * and isLockscreenUpToDate do.
     */
    public static ThemeBean currentTheme;

    /**
     * 安装应用程序
     *
     * @param context 上下文环境
     * @param path 路径
     */
    public static void installApk(final Context context, final String path) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as the application context used by the
        // dialog, start the installer activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 是否是有效的已安装包
     *
     * @param path apk路径
     * @return true合法的APK
     */
    public static boolean isValidApkArchive(String path) {
        // A missing file gives false before the package manager is asked. Otherwise the result is
        // true only when getPackageArchiveInfo can parse the archive and report a package name.
        if (!new File(path).exists()) {
            return false;
        }
        PackageManager manager = AppEnv.getContext().getPackageManager();

        String pkg = null;
        if (new File(path).exists()) {
            PackageInfo info = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                pkg = info.packageName;
            }
        }

        return pkg != null;
    }

    /**
     * 包名是否已安装
     *
     * @param packageName 包名
     * @return true: 已安装
     */
    public static boolean isPackageInstalled(String packageName) {
        final PackageManager pm = AppEnv.getContext().getPackageManager();
        PackageInfo pi;
        try {
            // Any lookup failure, not only NameNotFoundException, is treated as not installed.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            pi = null;
        }
        if (pi != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取 app 的 versionCode
     *
     * @return -1 :未安装
     */
    private static int getVersionCode(String packageName) {
        final PackageManager pm = AppEnv.getContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // Returns -1 when the package is absent, so the % 1000 in isLockscreenUpToDate then
            // yields -1.
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取本地主题列表
     *
     * @return jsonArray格式的列表
     */
    private static JSONArray getLocalThemeNames() {

        JSONArray jsonArray = new JSONArray();

        ArrayList<String> names = new ArrayList<String>();
        // Collects the distinct base names of the files directly in FilePaths.themeDir, returning
        // an empty array when the directory does not exist.
        File file = new File(FilePaths.themeDir);
        if (!file.exists()) {
            return new JSONArray();
        }

        for (File f : file.listFiles()) {
            // Directories and names without a dot are skipped. The base name is the text before
            // the last dot, so x.y.zip gives "x.y", and a.zip plus a.apk give "a" only once.
            if (f.isDirectory() || f.getName().lastIndexOf(".") < 0) {
                continue;
            } else {
                if (!names.contains(f.getName().substring(0, f.getName().lastIndexOf(".")))) {
                    names.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
                }
            }
        }

        JSONArray array = addNames(jsonArray, names);

        if (array == null) {
            return new JSONArray();
        }

        return array;

    }

    /**
     * add names
     *
     * @param jsonArray jsonArray
     * @param names    包名列表
     * @return Jsonarray
     */
    private static JSONArray addNames(JSONArray jsonArray, ArrayList<String> names) {

        for (String name : names) {
            jsonArray.put(name);
        }

        return jsonArray;

    }

    /**
     * 构建统计的json数据
     *
     * @param context 上下文环境
     * @return jsonString
     */
    public static String buildStatisticsJson(final Context context) {

        try {

            // The market is googleplay, or china when preinstalled; getDownloadUrl applies the
            // same rule.
            String market = "googleplay";

            if (ThemeConstants.sIsPreinstalled) {
                market = "china";
            }

            // The string returned by the provider's getType is taken as the id of the theme in
            // use, and null or empty is reported as "default".
            String lockscreenThemeId = AppEnv.getContext().getContentResolver()
                    .getType(Uri.parse("content://com.zenvivel.flashlockscreen/used_theme"));

            JSONObject object = new JSONObject();

            object.put("packageNames", getLocalThemeNames());

            if (lockscreenThemeId == null || lockscreenThemeId.equals("")) {
                object.put("usedTheme", "default");
            } else {
                object.put("usedTheme", lockscreenThemeId);
            }

            // The wallpaper fields are always sent with a fixed empty list and "default".
            object.put("wallpapers", new JSONArray());
            object.put("usedWallpaper", "default");

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            String screenSize = "480p";

            // Buckets by pixel width: 480 gives 480p, 720 gives 720p, and 1080 gives 1080p.
            // Anything from 741 up counts as 1080p.
            if (screenWidth <= 500) {
                screenSize = "480p";
            } else if (screenWidth <= 740) {
                screenSize = "720p";
            } else {
                screenSize = "1080p";
            }

            object.put("screenSize", screenSize);

            Locale locale = AppEnv.getContext().getResources().getConfiguration().locale;

            String lang = "en";

            // Only two values are sent: zh for any Chinese-language locale whatever its country,
            // and en for everything else.
            if (locale.getLanguage().equals("zh")) {
                lang = "zh";
            }

            object.put("deviceLang", lang);
            object.put("market", market);

            // Concatenation with the empty string stores the dp width as text rather than a
            // number.
            object.put("screenDP", DisplayUtils.pxToDp(DisplayUtils.getScreenWidth()) + "");

            object.put("versionCode", getAppVersionCode());

            return object.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when any step threw, so callers must expect null instead of JSON.
        return null;

    }

    /**
     * 获取当前版本的 versioncode
     *
     * @return 版本号, -1 表示获取失败
     */
    private static int getAppVersionCode() {

        PackageManager packageManager = AppEnv.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppEnv.getAppPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 signals that the app's own package info could not be read.
            return -1;
        }

    }

    /**
     * 显示应用对话框
     *
     * @param actiondesc "install" 或 "update"
     * @param apkExists true 如果存在
     * @param activity  activity
     */
    public static void showApplyDialog(final String actiondesc, final boolean apkExists, final Activity activity) {

        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // show() comes first, so the custom layout set below replaces the content AlertDialog
        // installs when it is shown.
        dlg.show();

        StatsReporter.reportCenterDialogShow();

        View contentView = View.inflate(activity, ResourceRefs.layouts.theme_center_dialog_layout, null);
        dlg.setContentView(contentView);
        TextView textView = (TextView) contentView.findViewById(ResourceRefs.ids.theme_dialog_text);
        Button okButton = (Button) contentView.findViewById(ResourceRefs.ids.theme_dialog_ok);
        Button cancelButton = (Button) contentView.findViewById(ResourceRefs.ids.theme_dialog_cancel);

        // Any other actiondesc leaves the text the layout already has.
        if ("install".equals(actiondesc)) {
            textView.setText(AppEnv.getContext().getString(ResourceRefs.strings.theme_active_lockscreen));
        } else if ("update".equals(actiondesc)) {
            textView.setText(AppEnv.getContext().getString(ResourceRefs.strings.theme_update_lockscreen));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatsReporter.reportCenterDialogOk();

                    // apkExists chooses between installing the local APK and asking
                    // DownloadManager to fetch the download URL. The dialog is dismissed in both
                    // cases, even after an exception.
                    if (apkExists) {
                        try {
                            installApk(AppEnv.getContext(), ThemeConstants.APK_PATH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DownloadManager.getInstance().download(getDownloadUrl());
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }
                dlg.dismiss();
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.reportCenterDialogCancel();
                dlg.dismiss();
            }
        });

    }

    /**
     * Example: not preinstalled with package a.b gives a query ending
     * publishType=googleplay&packageName=a.b, the only form DownloadManager forwards. Both values
     * are URL-encoded as UTF-8.
     */
    public static String getDownloadUrl() {
        String market = "googleplay";

        if (ThemeConstants.sIsPreinstalled) {
            market = "china";
        }

        String packageName = AppEnv.getAppPackageName();

        try {
            market = URLEncoder.encode(market, "utf-8");
            packageName = URLEncoder.encode(packageName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "https://theme.example:16070/getLockScreenNew?publishType=" + market + "&packageName=" + packageName;
    }

    /**
     * 加载主题配置
     */
    public static void loadThemeConfig() {

        // If theme.xml cannot be opened, currentTheme keeps its previous value. parseThemeXml
        // catches its own errors, so a malformed file still assigns whatever partial bean was
        // built.
        try {
            InputStream ins = AppEnv.getContext().getAssets().open("theme.xml");
            currentTheme = parseThemeXml(ins);
            ins.close();
        } catch (Exception e) {

        }

    }

    /**
     * Pull-parses theme.xml into a ThemeBean created on START_DOCUMENT, so the bean exists before
     * any tag is handled. The tags read are themeIcon, themePackageName, each item (appended to
     * previews), en and cn (theme names), and version. Unknown tags are ignored, and on error the
     * fields filled so far are returned.
     */
    private static ThemeBean parseThemeXml(InputStream ins) {

        ThemeBean currentTheme = null;

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(ins, "UTF-8"); //为Pull解释器设置要解析的XML数据
            int event = parser.getEventType(); //触发第一个事件

            while (event != XmlPullParser.END_DOCUMENT) {
                Log.i("android_test", "get Name " + parser.getName());
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        currentTheme = new ThemeBean();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("themeIcon".equals(parser.getName())) {
                            currentTheme.themeIcon = parser.nextText();
                        } else if ("item".equals(parser.getName())) {
                            currentTheme.previews.add(parser.nextText());
                        } else if ("themePackageName".equals(parser.getName())) {
                            currentTheme.themePackageName = parser.nextText();
                        } else if ("version".equals(parser.getName())) {
                            // Attributes are read by position, not by name, so reordering them in
                            // the XML swaps the stored values, and a version tag with fewer than
                            // three attributes throws.
                            currentTheme.mVersions.put("themeVersion", parser.getAttributeValue(0));
                            currentTheme.mVersions.put("themeVersionName", parser.getAttributeValue(1));
                            currentTheme.mVersions.put("lockscreenVersion", parser.getAttributeValue(2));
                        } else if ("en".equals(parser.getName())) {
                            currentTheme.themeNames.put("en", parser.nextText());
                        } else if ("cn".equals(parser.getName())) {
                            currentTheme.themeNames.put("cn", parser.nextText());
                        }
                        break;

                }
                // nextText already leaves the parser on the end tag, so next() moves past it.
                event = parser.next(); //进入下一个元素并触发相应事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTheme;
    }

    /**
     * 启动锁屏服务
     *
     * @param themePkg 主题包名
     * @param needCallback 是否需要主题切换回调
     */
    public static void startLockscreenService(String themePkg, boolean needCallback) {
        // The theme-changed receiver is registered before the service starts, so a broadcast sent
        // in reply is caught; the 10-second window in ThemeChangeListeners starts here.
        try {

            //注册广播
            ThemeChangeListeners.register();
            if (needCallback) {
                ThemeCenter.setThemeUseChangeListener(true);
            }

            Intent intent = new Intent();
            // Explicit component in the com.zenvivel.flashlockscreen package, started with
            // invoke_type "theme" and the chosen theme package as extras.
            ComponentName componentName = new ComponentName("com.zenvivel.flashlockscreen", "com.zenvivel.fls.BootInvoker");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("invoke_type", "theme");
            intent.putExtra("theme_pkg", themePkg);
            AppEnv.getContext().startService(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isLockscreenUpToDate() {

        String version = AppEnv.getContext().getContentResolver()
                .getType(Uri.parse("content://com.zenvivel.flashlockscreen/version"));

        // Only the last three digits of versionCode are compared. For example, 20315 gives 315,
        // which passes a required lockscreenVersion of 300.
        int realVersion = getVersionCode("com.zenvivel.flashlockscreen") % 1000;
        String needVersion = currentTheme == null ? null : currentTheme.mVersions.get("lockscreenVersion");

        // True only when the provider answers the version query, a theme with lockscreenVersion is
        // loaded, and the reduced code is at least that number. A non-numeric lockscreenVersion
        // throws NumberFormatException.
        return version != null && needVersion != null
                && realVersion >= Integer.parseInt(needVersion);
    }

    /**
     * Resolves the activities that can view the URL. If the Play Store package com.android.vending
     * is among them, it is targeted directly; otherwise the plain VIEW intent goes to the system,
     * which picks a handler or asks the user.
     */
    public static void openMarket(final String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> resolves = AppEnv.getContext().getPackageManager().queryIntentActivities(intent, 0);
        boolean marketExist = false;
        for (ResolveInfo res : resolves) {
            if (res.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = res.activityInfo;
                ComponentName name =
                        new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.setComponent(name);
                marketExist = true;

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppEnv.getContext().startActivity(intent);
                break;
            }
        }

        if (!marketExist) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppEnv.getContext().startActivity(intent);
        }
    }

    public static boolean isYoupinChannel() {
        try {
            PackageManager pm = AppEnv.getContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(AppEnv.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing key gives null, which the equals check treats as false.
            String channel = bundle.getString("UMENG_CHANNEL");
            if ("youpin".equals(channel)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
