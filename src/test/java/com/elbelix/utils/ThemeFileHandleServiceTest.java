/*
 * Tests the copy and delete intents that a ThemeMain launch sends to ThemeFileHandleService. The
 * test takes both intents from the started-service queue and calls onHandleIntent on them itself,
 * in order. The copy step writes a zip pack into FilePaths.themeDir and registers its path with
 * ThemeFiles. The delete step removes the pack and the registration, and it must also cope with
 * being run again.
 */
package com.elbelix.utils;

import static com.elbelix.base.AppTestSupport.PKG;
import static com.elbelix.base.AppTestSupport.app;
import static com.elbelix.base.AppTestSupport.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvivel.app.DataReport;
import com.zenvivel.files.FilePaths;
import com.zenvivel.files.ThemeFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ThemeFileHandleServiceTest {

    @Test
    public void launchCopiesAndPacksThenDeletesThePack() throws Exception {
        launchMain();
        // The started services come back in start order, so the copy intent is taken before the
        // delete intent.
        Intent copy = shadowOf(app()).getNextStartedService();
        Intent delete = shadowOf(app()).getNextStartedService();
        assertEquals("action_copy", copy.getAction());
        assertEquals("action_del", delete.getAction());
        // The service is created so that it has a context, and then onHandleIntent runs on this
        // thread.
        ThemeFileHandleService service =
                Robolectric.buildService(ThemeFileHandleService.class, copy).create().get();

        service.onHandleIntent(copy);
        File pack = new File(ThemeFiles.getPath(PKG));
        assertEquals(new File(FilePaths.themeDir), pack.getParentFile());
        // The pack must be a zip file that holds the theme config and the previews under assets/.
        try (ZipFile zip = new ZipFile(pack)) {
            assertNotNull(zip.getEntry("assets/theme.xml"));
            assertNotNull(zip.getEntry("assets/preview3.png"));
        }
        // No file or folder is left at DataReport.basePath + PKG once the pack is written.
        assertFalse(new File(DataReport.basePath + PKG).exists());

        service.onHandleIntent(delete);
        assertFalse(pack.exists());
        // Once the pack is deleted, ThemeFiles reports an empty path rather than null.
        assertEquals("", ThemeFiles.getPath(PKG));
        // a delete with no pack is harmless
        service.onHandleIntent(delete);
        // The theme directory itself must survive both deletes.
        assertTrue(new File(FilePaths.themeDir).isDirectory());
    }
}
