/*
 * Tests the main screen's status button for each lockscreen state (missing, downloaded, outdated,
 * current and already applied), the request sent to a local download server, the analytics events,
 * and the window in which the content provider answers use. reset clears the server's queries,
 * removes any placed APK and zeroes the provider's download times, so no test leaks state into the
 * next.
 */
package com.elbelix.base;

import static com.elbelix.base.AppTestSupport.PKG;
import static com.elbelix.base.AppTestSupport.app;
import static com.elbelix.base.AppTestSupport.await;
import static com.elbelix.base.AppTestSupport.awaitStartedActivity;
import static com.elbelix.base.AppTestSupport.events;
import static com.elbelix.base.AppTestSupport.launchMain;
import static com.elbelix.base.AppTestSupport.makePreinstalled;
import static com.elbelix.base.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.utils.RequestSender;
import com.elbelix.utils.ThemeUtils;
import com.zenvivel.fls.BootInvoker;
import com.zenvivel.fls.LockscreenApp;
import com.zenvivel.server.DownloadServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockscreenJobsTest {
    /**
     * The download test expects the view intent it opens to carry exactly this URI.
     */
    static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=com.zenvivel.flashlockscreen";
    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * its recorded queries must be cleared before each test.
     */
    static DownloadServer server = new DownloadServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        server.queries.clear();
        // A leftover APK would turn the next test's download button into an install button.
        new File(ThemeConstants.APK_PATH).delete();
        // Zero times lie far outside the window, so downloadWindow starts as null until a test
        // moves them.
        ThemeProvider.startDownloadLockscreenTime = 0;
        ThemeProvider.finishDownloadLockscreenTime = 0;
    }

    static void clickStatus(ThemeBase screen) {
        screen.findViewById(R.id.theme_pb_container).performClick();
    }

    static String downloadWindow() {
        // Asks the app's own provider for the type of its use URI, which is use while a lockscreen
        // download counts as recent and null otherwise.
        return app().getContentResolver().getType(Uri.parse("content://" + PKG + "/use"));
    }

    /** Puts the lockscreen stand-in's APK where the app looks for a downloaded one. */
    static void placeApk(String path) throws Exception {
        // Copies the APK from the test resources, replacing any file left by an earlier call.
        new File(path).getParentFile().mkdirs();
        try (InputStream apk = LockscreenJobsTest.class.getResourceAsStream("/flashlockscreen.apk")) {
            Files.copy(apk, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void downloadAsksTheServerAndOpensTheStore() throws Exception {
        ThemeMain main = launchMain();
        // Taken before the click, so the provider's start time must be at least this.
        long before = System.currentTimeMillis();
        clickStatus(main);
        Intent store = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_LINK), store.getData());
        // Exactly one query, carrying the googleplay publish type and this package, shows the
        // click made a single request.
        assertEquals(Collections.singletonList("publishType=googleplay&packageName=" + PKG), server.queries);
        assertTrue(ThemeProvider.startDownloadLockscreenTime >= before);
        assertEquals("use", downloadWindow());
        assertTrue(events().stream().anyMatch(e -> e.startsWith("download {") && e.contains("download_type=0")));
        assertTrue(events().stream().anyMatch(e -> e.startsWith("download_firstTime {")));
    }

    @Test
    public void downloadWithoutNetworkOnlyShowsAToast() throws Exception {
        ThemeMain main = launchMain();
        // With no active network the click shows the network error toast and stops before any
        // event or request.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        clickStatus(main);
        assertEquals(app().getString(R.string.theme_dl_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(events().stream().noneMatch(e -> e.startsWith("download")));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void preinstalledCopySendsNoRequest() throws Exception {
        // When preinstalled a click sends nothing and opens nothing; the sleep gives a background
        // request time to arrive before the checks that nothing happened.
        makePreinstalled();
        clickStatus(launchMain());
        Thread.sleep(300);
        assertTrue(server.queries.isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void answerOtherThanOkOpensNothing() throws Exception {
        // Calls RequestSender directly with another publish type; waiting for the query shows the
        // request arrived, and the sleep lets its answer be handled before checking that nothing
        // started.
        RequestSender.sendRequest("https://theme.example:16070/getLockScreenNew?publishType=other&packageName=" + PKG);
        assertTrue(await(() -> !server.queries.isEmpty()));
        Thread.sleep(300);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void downloadedApkIsInstalled() throws Exception {
        // With an APK in place and no lockscreen app, the button offers install, and the click
        // opens that file as a package archive and logs install type 0.
        placeApk(ThemeConstants.APK_PATH);
        ThemeMain main = launchMain();
        assertEquals(app().getString(R.string.theme_intall), text(main, R.id.theme_pb_text));
        clickStatus(main);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(ThemeConstants.APK_PATH)), install.getData());
        assertTrue(events().stream().anyMatch(e -> e.startsWith("install {") && e.contains("install_type=0")));
    }

    @Test
    public void applyStartsTheLockscreenAndOpensTheCenterOnItsBroadcast() throws Exception {
        // With version 1010 installed the button offers use, and the APK waiting on disk is
        // deleted.
        LockscreenApp.install(1010);
        placeApk(ThemeConstants.APK_PATH);
        ThemeMain main = launchMain();
        assertEquals(app().getString(R.string.theme_use), text(main, R.id.theme_pb_text));
        assertEquals(app().getString(R.string.theme_apply), text(main, R.id.theme_tip_tv));
        assertFalse("an up-to-date lockscreen app makes the APK useless", new File(ThemeConstants.APK_PATH).exists());

        clickStatus(main);
        // The click starts BootInvoker with invoke type theme and this package; delivering that
        // start lets the lockscreen answer, and its broadcast opens the center with the
        // use-success flag.
        Intent invoke = LockscreenApp.deliverStartedService();
        assertEquals(BootInvoker.class.getName(), invoke.getComponent().getClassName());
        assertEquals("theme", invoke.getStringExtra("invoke_type"));
        assertEquals(PKG, invoke.getStringExtra("theme_pkg"));
        Intent center = awaitStartedActivity();
        assertEquals(ThemeCenter.class.getName(), center.getComponent().getClassName());
        assertTrue(center.getBooleanExtra(ThemeCenter.THEME_CENTER_INTENT_EXTRA_KEY_USE_SUC, false));
        ThemeCenter shown = Robolectric.buildActivity(ThemeCenter.class, center).setup().get();
        // The success layout appears only after posted work runs, so the test waits for it.
        await(() -> shown.findViewById(R.id.theme_use_suc_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.theme_use_suc_layout).getVisibility());

        // first-time events fire once; a broadcast later than 10 s opens nothing
        clickStatus(main);
        assertEquals(2, events().stream().filter(e -> e.startsWith("apply {")).count());
        assertEquals(1, events().stream().filter(e -> e.startsWith("apply_firstTime {")).count());
        // Moving the main clock on 10 s puts the next answer outside the window, so delivering the
        // service again starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LockscreenApp.deliverStartedService();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void outdatedLockscreenIsOfferedAsDownload() throws Exception {
        // With version 2009 installed, the screen still offers download.
        LockscreenApp.install(2009);
        assertEquals(app().getString(R.string.theme_download), text(launchMain(), R.id.theme_pb_text));
        // a theme without the lockscreen version it needs, or with none loaded, is not up to date
        ThemeUtils.currentTheme.mVersions.remove("lockscreenVersion");
        assertFalse(ThemeUtils.isLockscreenUpToDate());
        ThemeUtils.currentTheme = null;
        assertFalse(ThemeUtils.isLockscreenUpToDate());
    }

    @Test
    public void themeInUseShowsBadgeAndClickDoesNothing() throws Exception {
        LockscreenApp.install(1010);
        Intent apply = new Intent().putExtra("invoke_type", "theme").putExtra("theme_pkg", PKG);
        // Starting BootInvoker with the apply extras before launch makes this theme the one in
        // use.
        Robolectric.buildService(BootInvoker.class, apply).create().startCommand(0, 1);
        ThemeMain main = launchMain();
        assertEquals(app().getString(R.string.theme_used), text(main, R.id.theme_pb_text));
        assertEquals(app().getString(R.string.theme_in_use), text(main, R.id.theme_tip_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.used_img).getVisibility());
        int before = events().size();
        clickStatus(main);
        // A click on the theme in use logs no event and starts no service.
        assertEquals(before, events().size());
        assertNull(LockscreenApp.deliverStartedService());
    }

    @Test
    public void downloadWindowCountsFromStartOrFromFinishWhenPreinstalled() throws Exception {
        long now = System.currentTimeMillis();
        // 14 minutes after the start the provider still answers use, 16 minutes after it gives
        // null; other paths always give null.
        ThemeProvider.startDownloadLockscreenTime = now - 14 * 60 * 1000;
        assertEquals("use", downloadWindow());
        assertNull(app().getContentResolver().getType(Uri.parse("content://" + PKG + "/other")));
        ThemeProvider.startDownloadLockscreenTime = now - 16 * 60 * 1000;
        assertNull(downloadWindow());

        // When preinstalled the window counts from the finish time and is shorter: 2 minutes after
        // the finish still answers, 4 minutes does not, even with the start set to now.
        makePreinstalled();
        ThemeProvider.startDownloadLockscreenTime = now;
        ThemeProvider.finishDownloadLockscreenTime = now - 2 * 60 * 1000;
        assertEquals("use", downloadWindow());
        ThemeProvider.finishDownloadLockscreenTime = now - 4 * 60 * 1000;
        assertNull(downloadWindow());
    }
}
