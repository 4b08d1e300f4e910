/*
 * Plain data holder for one theme; its collections start empty, so a reader fills previews,
 * versions and localized names by adding to them, with no null checks needed.
 */
package com.elbelix.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The theme's settings, read from assets/theme.xml.
 */
public class ThemeBean {
    public String themeIcon;
    public String themePackageName;
    /** Asset names of the preview images. */
    public List<String> previews = new ArrayList<String>();
    /** themeVersion, themeVersionName, lockscreenVersion */
    public Map<String, String> mVersions = new HashMap<String, String>();
    /** "en" / "cn" */
    public Map<String, String> themeNames = new HashMap<String, String>();
}
