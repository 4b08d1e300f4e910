/*
 * Checks what application start leaves behind: the library context and log tag, the default of not
 * being preinstalled, and how the region is worked out from the SIM country, a kept country and
 * the locale. Each onCreate call runs start again, so changed SIM or channel data is read anew.
 */
package com.elbelix.base;

import static com.elbelix.base.AppTestSupport.app;
import static com.elbelix.base.AppTestSupport.makePreinstalled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elbelix.stats.FirstLaunchFlags;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.utils.LocaleUtils;
import com.zenvivel.common.AppEnv;
import com.zenvivel.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpLibraryAndKeepsSimRegion() {
        assertSame(app(), AppEnv.getContext());
        assertEquals("iDO Theme", Logger.tag);
        assertFalse(ThemeConstants.sIsPreinstalled);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        // A us SIM set after start already counts: the region is not China and the country code is
        // the upper-case US.
        assertFalse(LocaleUtils.isChinaRegion(app()));
        assertEquals("US", LocaleUtils.getCountryCode());

        shadowOf(tm).setSimCountryIso("cn");
        // Restarting with a cn SIM keeps that country, as getSimCountryIso then shows.
        app().onCreate();
        assertTrue(LocaleUtils.isChinaRegion(app()));
        assertEquals("cn", FirstLaunchFlags.getSimCountryIso());

        // without a SIM the kept country still counts
        shadowOf(tm).setSimCountryIso("");
        app().onCreate();
        assertEquals("cn", LocaleUtils.getSimCountry());
        assertTrue(LocaleUtils.isChinaRegion(app()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void withoutSimTheLocaleGivesTheRegion() {
        assertTrue(LocaleUtils.isChinaRegion(app()));
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        assertFalse(LocaleUtils.isChinaRegion(app()));
    }

    @Test
    public void youpinChannelIsPreinstalled() throws Exception {
        // The channel is read at start, so only after the restart inside makePreinstalled does
        // sIsPreinstalled turn true.
        makePreinstalled();
        assertTrue(ThemeConstants.sIsPreinstalled);
    }
}
