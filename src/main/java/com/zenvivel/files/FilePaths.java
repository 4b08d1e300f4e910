/*
 * Builds the theme pack folder on DataReport's root, which already ends with a separator, so no
 * separator is added here.
 */
package com.zenvivel.files;

import com.zenvivel.app.DataReport;

public final class FilePaths {
    /** Folder of the theme packs, one file a theme named after its package. */
    public static final String themeDir = DataReport.basePath + "themes";
}
