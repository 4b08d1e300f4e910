/*
 * Drives the theme center through its web page, bottom panel, page interface calls, child window
 * and error page. The ThemeWebViewController singleton outlives each activity, so reset clears its
 * child-open and error flags, and any placed APK, before each test. page and pageInterface reach
 * the current center web view and the object registered for the page's script.
 */
package com.elbelix.base;

import static com.elbelix.base.AppTestSupport.PKG;
import static com.elbelix.base.AppTestSupport.app;
import static com.elbelix.base.AppTestSupport.await;
import static com.elbelix.base.AppTestSupport.events;
import static com.elbelix.base.AppTestSupport.launchMain;
import static com.elbelix.base.AppTestSupport.makePreinstalled;
import static com.elbelix.base.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.elbelix.stats.FirstLaunchFlags;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.ui.CustomScrollView;
import com.elbelix.ui.SlideBottomPanel;
import com.zenvivel.common.DisplayUtils;
import com.zenvivel.files.ThemeFiles;
import com.zenvivel.fls.LockscreenApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeCenterTest {
    /**
     * Base address of the theme list; a load adds simCIso, localC and market parameters to it.
     */
    static final String THEMES = "https://theme.lockscreen-themes.example:16070/themes";

    @Before
    public void reset() {
        // These flags survive from test to test and would change how back and reload behave in the
        // next test.
        ThemeWebViewController.getInstance().isChildOpen = false;
        ThemeWebViewController.getInstance().isError = false;
        new File(ThemeConstants.APK_PATH).delete();
    }

    /** Opens the center from the main screen's title icon, as a user does. */
    static ThemeCenter openCenter() throws Exception {
        // The title icon both logs center_show with this package and starts the center, whose
        // intent open then runs.
        launchMain().findViewById(R.id.theme_title_icon).performClick();
        assertTrue(events().contains("center_show " + PKG));
        return open(shadowOf(app()).getNextStartedActivity());
    }

    static ThemeCenter open(Intent intent) throws Exception {
        assertEquals(ThemeCenter.class.getName(), intent.getComponent().getClassName());
        ThemeCenter center = Robolectric.buildActivity(ThemeCenter.class, intent).setup().get();
        // A filled status text marks the center's theme data as loaded.
        await(() -> text(center, R.id.theme_pb_text).length() > 0);
        return center;
    }

    static WebView page() {
        return ThemeWebViewController.getInstance().mCenterWebView;
    }

    static ThemeCenterInterface pageInterface() {
        // The object registered under android_theme_itfc, so a test calls it just as the page's
        // script would.
        return (ThemeCenterInterface) shadowOf(page()).getJavascriptInterface("android_theme_itfc");
    }

    static void tap(View v) {
        // A down and an up at the same point 10 ms apart make one tap; idling afterwards runs any
        // work the tap posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean back(ThemeCenter center) {
        // Back goes through onKeyDown, so the center's own handling decides, and the result says
        // whether it consumed the key.
        boolean handled = center.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void centerLoadsThemesPageWithLoadingAnimation() throws Exception {
        ThemeCenter center = openCenter();
        assertEquals(app().getString(R.string.theme_lockscreen_landscaping), text(center, R.id.theme_title_text));
        // With no SIM, simCIso is empty and localC is US; the market is googleplay while not
        // preinstalled.
        assertEquals(THEMES + "?simCIso=&localC=US&market=googleplay", shadowOf(page()).getLastLoadedUrl());
        View loading = center.findViewById(R.id.theme_loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Finishing the page through its client must hide the loading layout.
        shadowOf(page()).getWebViewClient().onPageFinished(page(), THEMES);
        assertEquals(View.GONE, loading.getVisibility());

        assertEquals("Firefly", text(center, R.id.theme_panel_text));
        LinearLayout previews = center.findViewById(R.id.theme_imgs_container);
        // Three preview images, each with a right margin of 12 dp converted to pixels.
        assertEquals(3, previews.getChildCount());
        assertEquals(DisplayUtils.dpToPx(12),
                ((LinearLayout.LayoutParams) previews.getChildAt(0).getLayoutParams()).rightMargin);

        // With no child window open, the title back button finishes the activity.
        center.findViewById(R.id.theme_title_back).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void panelShowsOnLaterLaunchAndBackKeyOrStopHidesItFirst() throws Exception {
        // With the first-launch flag cleared, the main screen opens the center on its own, and the
        // panel is already showing with no loading animation.
        FirstLaunchFlags.clearFirstLaunch();
        launchMain();
        ThemeCenter center = open(shadowOf(app()).getNextStartedActivity());
        SlideBottomPanel panel = center.findViewById(R.id.theme_sbv);
        assertEquals(View.GONE, center.findViewById(R.id.theme_loading_layout).getVisibility());
        assertTrue(panel.isPanelShowing());

        // The first back only hides the showing panel and keeps the activity; a tap shows it
        // again, onStop hides it, and the next back finishes.
        assertTrue(back(center));
        assertFalse(panel.isPanelShowing());
        assertFalse(center.isFinishing());
        tap(panel);
        assertTrue(panel.isPanelShowing());
        center.onStop();
        assertFalse(panel.isPanelShowing());
        assertTrue(back(center));
        assertTrue(center.isFinishing());
    }

    @Test
    public void noNetworkStartsNoLoadingAnimation() throws Exception {
        launchMain();
        // Going offline before the center opens means the loading layout is never shown.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ThemeCenter center = open(new Intent(app(), ThemeCenter.class));
        assertEquals(View.GONE, center.findViewById(R.id.theme_loading_layout).getVisibility());
    }

    @Test
    public void pageCallsGiveInitJsonTitleAndStore() throws Exception {
        ThemeCenter center = openCenter();
        JSONObject init = new JSONObject(pageInterface().getInitJson());
        // With no theme packs on disk the package list is empty and usedTheme is default; the
        // screen and language fields are those of the test device.
        assertEquals(0, init.getJSONArray("packageNames").length());
        assertEquals("default", init.getString("usedTheme"));
        assertEquals("480p", init.getString("screenSize"));
        assertEquals("320", init.getString("screenDP"));
        assertEquals("en", init.getString("deviceLang"));
        assertEquals("googleplay", init.getString("market"));
        assertEquals(1, init.getInt("versionCode"));
        File dir = new File(app().getCacheDir(), "pack");
        dir.mkdirs();
        // Packing an empty folder still writes a zip for this package, and the next call lists it.
        ThemeFiles.pack(dir.getPath(), PKG);
        init = new JSONObject(pageInterface().getInitJson());
        assertEquals(PKG, init.getJSONArray("packageNames").getString(0));

        // setTitle runs on another thread, as a page script call does; the title changes only
        // after work reaches the main thread, so the test waits for it.
        Thread js = new Thread(() -> pageInterface().setTitle("Dark themes"));
        js.start();
        js.join();
        assertEquals("Dark themes", await(() -> {
            String t = text(center, R.id.theme_title_text);
            return t.equals("Dark themes") ? t : null;
        }));

        // With no activity registered for the market link, openGooglePlay falls back to the web
        // store link and logs center_downloadTheme with both packages.
        pageInterface().openGooglePlay("com.other.theme");
        assertTrue(events().contains("center_downloadTheme {pkg_center=com.other.theme, pkg_container=" + PKG + "}"));
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.other.theme"), web.getData());

        ResolveInfo vending = new ResolveInfo();
        vending.activityInfo = new ActivityInfo();
        vending.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        vending.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        vending.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Once an activity resolves the market link, the same call opens that link in that
        // activity's package instead.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.theme")), vending);
        pageInterface().openGooglePlay("com.other.theme");
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.vending", market.getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=com.other.theme"), market.getData());
    }

    static AlertDialog useDialog(int text) {
        // Asks to use this theme with id 7, then checks that a dialog with the expected text is
        // showing.
        pageInterface().use("theme", PKG, "7");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(text),
                ((android.widget.TextView) dialog.findViewById(R.id.theme_dialog_text)).getText().toString());
        return dialog;
    }

    @Test
    public void useWithoutLockscreenOffersInstallOrDownload() throws Exception {
        openCenter();
        // Without the lockscreen app, use stores the id and offers to activate it; cancel closes
        // the dialog with its own event.
        AlertDialog dialog = useDialog(R.string.theme_active_lockscreen);
        assertEquals("7", ThemeWebViewController.getInstance().mThemeUseId);
        assertTrue(events().contains("center_dialogShow " + PKG));
        dialog.findViewById(R.id.theme_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events().contains("center_dialogCancel " + PKG));

        // OK with no APK on disk starts the download, shown by a nonzero start time.
        useDialog(R.string.theme_active_lockscreen).findViewById(R.id.theme_dialog_ok).performClick();
        assertTrue(events().contains("center_dialogOk " + PKG));
        assertTrue("download started", ThemeProvider.startDownloadLockscreenTime > 0);

        // With an APK placed, OK opens that file for install instead.
        LockscreenJobsTest.placeApk(ThemeConstants.APK_PATH);
        useDialog(R.string.theme_active_lockscreen).findViewById(R.id.theme_dialog_ok).performClick();
        assertEquals(Uri.fromFile(new File(ThemeConstants.APK_PATH)),
                shadowOf(app()).getNextStartedActivity().getData());
    }

    @Test
    public void useAppliesOrAsksForUpdate() throws Exception {
        LockscreenApp.install(2009);
        ThemeCenter center = openCenter();
        LockscreenJobsTest.placeApk(ThemeConstants.APK_PATH);
        // An outdated lockscreen gives the update dialog, and the placed APK is deleted.
        AlertDialog update = useDialog(R.string.theme_update_lockscreen);
        assertFalse(new File(ThemeConstants.APK_PATH).exists());
        update.dismiss();

        LockscreenApp.install(1010);
        // With version 1010 installed, use applies the theme, logs center_applyTheme, starts the
        // lockscreen service, and after its answer shows a second, different dialog and the used
        // text.
        pageInterface().use("theme", PKG, "7");
        assertTrue(events().contains("center_applyTheme {pkg_center=" + PKG + ", pkg_container=" + PKG + "}"));
        assertEquals(PKG, LockscreenApp.deliverStartedService().getStringExtra("theme_pkg"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog success = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(update, success);
        assertTrue(success.isShowing());
        assertEquals(app().getString(R.string.theme_used), text(center, R.id.theme_pb_text));
    }

    @Test
    public void pageWindowOpensChildThatBackCloses() throws Exception {
        ThemeCenter center = openCenter();
        ViewGroup root = center.findViewById(R.id.root);
        SlideBottomPanel panel = center.findViewById(R.id.theme_sbv);
        int views = root.getChildCount();

        WebView popup = new WebView(app());
        // Hands the page a new view through a WebViewTransport message, as WebView does when a
        // page opens a window; onCreateWindow must accept it.
        Message msg = new Handler(Looper.getMainLooper()).obtainMessage(0, popup.new WebViewTransport());
        assertTrue(shadowOf(page()).getWebChromeClient().onCreateWindow(page(), false, true, msg));
        WebView opened = ((WebView.WebViewTransport) msg.obj).getWebView();
        // A page start in the view returned through the transport adds the controller's detail
        // view as the root's last child, loading that URL.
        shadowOf(opened).getWebViewClient().onPageStarted(opened, THEMES + "/detail/1", null);
        WebView child = ThemeWebViewController.getInstance().mDetailWebView;
        assertSame(child, root.getChildAt(views));
        assertEquals(THEMES + "/detail/1", shadowOf(child).getLastLoadedUrl());
        // While the child is open, reload names the child's URL and a tap does not show the panel.
        assertEquals(THEMES + "/detail/1", center.reload());
        tap(panel);
        assertFalse("panel disabled", panel.isPanelShowing());

        // With a child open, the back button and the back key both only ask the child to close by
        // script; only onCloseWindow removes the view and restores the title, the reload URL and
        // the panel.
        center.findViewById(R.id.theme_title_back).performClick();
        assertEquals("javascript:window.close()", shadowOf(child).getLastLoadedUrl());
        assertTrue(back(center));
        assertFalse(center.isFinishing());
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(views, root.getChildCount());
        assertEquals(app().getString(R.string.theme_lockscreen_landscaping), text(center, R.id.theme_title_text));
        assertEquals(THEMES, center.reload());
        tap(panel);
        assertTrue(panel.isPanelShowing());
    }

    @Test
    public void loadErrorShowsErrorPageAndBackLeaves() throws Exception {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        ThemeCenter center = openCenter();
        // -2 is the platform's host-lookup error; the center loads the bundled error page with the
        // device language, en for a us SIM.
        shadowOf(page()).getWebViewClient().onReceivedError(page(), -2, "host lookup", THEMES);
        assertEquals("file:///android_asset/errorPage.html?deviceLang=en", shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.GONE, center.findViewById(R.id.theme_loading_layout).getVisibility());
        // reload still names the themes address, which the error page reaches through its
        // window.errorPage.reload call.
        assertEquals(THEMES, center.reload());
        assertTrue(new String(app().getAssets().open("errorPage.html").readAllBytes())
                .contains("window.errorPage.reload()"));
        // The error page is not a child window, so back finishes the activity.
        center.findViewById(R.id.theme_title_back).performClick();
        assertTrue(center.isFinishing());

        // The SIM is read again at each error, so a cn SIM sends zh to the next error page.
        shadowOf(tm).setSimCountryIso("cn");
        shadowOf(page()).getWebViewClient().onReceivedError(page(), -2, "host lookup", THEMES);
        assertEquals("file:///android_asset/errorPage.html?deviceLang=zh", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void shareSendsStoreLinkAndIsHiddenWhenPreinstalled() throws Exception {
        ThemeCenter center = openCenter();
        // The panel icon shares the share text followed by this package's store link, and logs
        // panel_share.
        center.findViewById(R.id.theme_panel_icon).performClick();
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app().getString(R.string.theme_share) + "https://play.google.com/store/apps/details?id=" + PKG,
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(events().contains("panel_share " + PKG));

        // When preinstalled, the share icon is hidden and the page loads with market china.
        makePreinstalled();
        center = open(new Intent(app(), ThemeCenter.class));
        assertEquals(View.GONE, center.findViewById(R.id.theme_panel_icon).getVisibility());
        assertTrue(shadowOf(page()).getLastLoadedUrl().endsWith("&market=china"));
    }

    @Test
    public void applyFromPanelShowsSuccessLayoutUntilScrolledToEnd() throws Exception {
        LockscreenApp.install(1010);
        ThemeCenter center = openCenter();
        // Apply from the center's panel logs apply type 1; the lockscreen's answer shows the
        // success layout and sends the page an updateStatus script naming this package as used.
        center.findViewById(R.id.theme_pb_container).performClick();
        assertTrue(events().stream().anyMatch(e -> e.startsWith("apply {") && e.contains("apply_type=1")));
        LockscreenApp.deliverStartedService();
        shadowOf(Looper.getMainLooper()).idle();
        View success = center.findViewById(R.id.theme_use_suc_layout);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals("javascript:updateStatus('{\"theme\":{\"used\":\"" + PKG + "\"}}')",
                shadowOf(page()).getLastLoadedUrl());

        CustomScrollView scroll = center.findViewById(R.id.theme_scrollview);
        // Waits until layout makes the content taller than the scroll view, or scrolling to the
        // end would not move.
        await(() -> scroll.getChildAt(0).getMeasuredHeight() > scroll.getHeight());
        // Scrolling to the bottom and then tapping hides the success layout.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        tap(scroll);
        assertEquals(View.GONE, success.getVisibility());
    }
}
