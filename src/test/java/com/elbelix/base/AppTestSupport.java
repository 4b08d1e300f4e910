/*
 * Helpers shared by the tests: the application instance, a polling wait that keeps the main looper
 * running while background threads finish, a launch of the main screen that waits for its theme,
 * and readers for texts, analytics events and the preinstalled channel.
 */
package com.elbelix.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.elbelix.utils.ThemeUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** What the tests share: the app as Android starts it, waiting for its background work, its events. */
public final class AppTestSupport {
    public static final String PKG = "com.dotool.flashlockscreen.theme.yinghuochong";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the value is there, while background threads work; null after 5 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep between rounds, about 5 s; null and
        // Boolean.FALSE both mean not ready, so a condition can simply return a boolean.
        for (int i = 0; i < 500; i++) {
            // Idling on each round runs the results that background threads posted back to the
            // main thread, which sleeping alone would never run.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(10);
        }
        return null;
    }

    public static Intent awaitStartedActivity() throws InterruptedException {
        return await(() -> shadowOf(app()).getNextStartedActivity());
    }

    /** Launches ThemeMain as the launcher does and waits until theme.xml is read and shown. */
    public static ThemeMain launchMain() throws InterruptedException {
        // Clearing the loaded theme first makes the wait below see this launch's load, not one
        // left by an earlier test.
        ThemeUtils.currentTheme = null;
        ThemeMain main = Robolectric.buildActivity(ThemeMain.class).setup().get();
        await(() -> ThemeUtils.currentTheme != null && text(main, R.id.theme_pb_text).length() > 0);
        return main;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The analytics stand-in's log: one line an event. */
    public static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event ")) {
                // Drops the six characters of the event prefix, so each entry starts with the
                // event name.
                events.add(item.msg.substring(6));
            }
        }
        return events;
    }

    /** Gives the app the preinstalled channel and starts it again. */
    public static void makePreinstalled() throws Exception {
        // Edits the package's own metadata in the package manager, so the app reads the new
        // channel when onCreate runs again.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(PKG)
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "youpin");
        app().onCreate();
    }
}
