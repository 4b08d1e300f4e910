/*
 * Robolectric tests for the ThemeMain activity, driven through the AppTestSupport helpers that
 * launch it, read view text, poll with await and collect reported events. They cover what a first
 * launch shows and reports, the zh title, the placeholder fallback when the current theme has no
 * previews, and that a later launch goes straight to ThemeCenter. FirstLaunchFlags and
 * ThemeUtils.currentTheme are static, so tests that need another state change it before the
 * activity is built.
 */
package com.elbelix.base;

import static com.elbelix.base.AppTestSupport.app;
import static com.elbelix.base.AppTestSupport.await;
import static com.elbelix.base.AppTestSupport.events;
import static com.elbelix.base.AppTestSupport.launchMain;
import static com.elbelix.base.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.elbelix.stats.FirstLaunchFlags;
import com.elbelix.utils.ThemeUtils;
import com.zenvivel.common.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeMainTest {

    @Test
    public void firstLaunchShowsThemeAndDownloadButton() throws Exception {
        ThemeMain main = launchMain();
        assertEquals("Firefly", text(main, R.id.theme_title_text));
        assertEquals(app().getString(R.string.theme_download), text(main, R.id.theme_pb_text));
        assertEquals(app().getString(R.string.theme_active_lockscreen), text(main, R.id.theme_tip_tv));
        assertEquals(View.GONE, main.findViewById(R.id.used_img).getVisibility());

        LinearLayout previews = main.findViewById(R.id.theme_imgs_container);
        int height = previews.getHeight();
        assertEquals(3, previews.getChildCount());
        for (int i = 0; i < 3; i++) {
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) previews.getChildAt(i).getLayoutParams();
            // The expected width is the row height times 0.56, rounded to the nearest pixel by
            // adding 0.5 before the int cast: a height of 501 gives 280.56 + 0.5 = 281.06, so 281.
            assertEquals((int) (height * 0.56f + 0.5), lp.width);
            assertEquals(height, lp.height);
            // The first two previews get a 17 dp right margin as a gap, and the last gets none, so
            // the row ends flush.
            assertEquals(i < 2 ? DisplayUtils.dpToPx(17) : 0, lp.rightMargin);
            assertTrue(((ImageView) previews.getChildAt(i)).getDrawable() != null);
        }

        // The first-launch flag is cleared off the main thread, so the event checks run only after
        // it flips; they expect the uninstall launch event first and the first-time one second.
        await(() -> !FirstLaunchFlags.isFirstLaunch());
        assertTrue(events().get(0).startsWith("launch_uninstall {"));
        assertTrue(events().get(1).startsWith("launch_firstTime_uninstall {"));
        // A first launch starts no activity, which sets it apart from the later launch in the last
        // test.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsTheCnName() throws Exception {
        // The zh qualifier makes the title come from the Chinese resources.
        assertEquals("萤火虫", text(launchMain(), R.id.theme_title_text));
    }

    @Test
    public void themeWithoutPreviewsShowsFourPlaceholders() throws Exception {
        // The config is loaded before the previews are emptied, so that currentTheme exists when
        // the activity is built.
        ThemeUtils.loadThemeConfig();
        ThemeUtils.currentTheme.previews.clear();
        ThemeMain main = Robolectric.buildActivity(ThemeMain.class).setup().get();
        // The preview row is filled after setup, so this polls until the container has children,
        // and await hands back the container.
        LinearLayout previews = await(() -> {
            LinearLayout c = main.findViewById(R.id.theme_imgs_container);
            return c.getChildCount() > 0 ? c : null;
        });
        // With no previews, four placeholders are shown instead of the theme's own images, each
        // made from theme_failure_img.
        assertEquals(4, previews.getChildCount());
        assertEquals(R.drawable.theme_failure_img,
                shadowOf(((ImageView) previews.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laterLaunchOpensCenterWithPanel() throws Exception {
        // Clearing the flag makes this launch count as a later one.
        FirstLaunchFlags.clearFirstLaunch();
        launchMain();
        Intent center = shadowOf(app()).getNextStartedActivity();
        assertEquals(ThemeCenter.class.getName(), center.getComponent().getClassName());
        // The default is false, so a missing show-panel extra fails the check.
        assertTrue(center.getBooleanExtra(ThemeCenter.THEME_CENTER_INTENT_EXTRA_KEY_SHOW_PANEL, false));
    }
}
