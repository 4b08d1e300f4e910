/*
 * Fills a horizontal LinearLayout with fixed-size preview tiles for the theme held in
 * ThemeUtils.currentTheme, decoding each asset named in its previews list through AssetBitmaps.
 * When no theme or no previews are loaded, four failure placeholders are shown instead. Every tile
 * is 0.56 times as wide as it is tall, and every tile except the last gets the given right margin.
 */
package com.elbelix.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvivel.common.AppEnv;
import com.elbelix.stats.ResourceRefs;

/**
 * 主题预览图layout
 */
public final class ThemePreviewLayout {

    /**
     * Expects ThemeUtils.loadThemeConfig to have run first; otherwise currentTheme is null and
     * placeholders appear. Old children are removed first so repeated calls do not stack tiles.
     */
    public static void fillPreviews(final int height, final int margin, final LinearLayout container) {
        //移除之前的View
        container.removeAllViews();

        if (ThemeUtils.currentTheme == null || ThemeUtils.currentTheme.previews == null ||
                ThemeUtils.currentTheme.previews.size() == 0) {
            fillPlaceholders(height, margin, container);
            return;
        }

        for (int index = 0; index < ThemeUtils.currentTheme.previews.size(); index++) {
            ImageView previewView = new ImageView(AppEnv.getContext());
            // The width is rounded from height × 0.56. For example, height 300 gives 168.0 + 0.5 =
            // 168.5, truncated to 168 px.
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams((int) (height * 0.56f + 0.5), height);

            //设置有边距的情况
            if (index != ThemeUtils.currentTheme.previews.size() - 1) {
                previewParams.rightMargin = margin;
            }

            previewView.setLayoutParams(previewParams);

            try {
                previewView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A preview that fails to decode gives a null bitmap and an empty tile, not a
                // placeholder. Only an exception keeps the view from being added.
                previewView.setImageBitmap(AssetBitmaps.loadAssetBitmap(ThemeUtils.currentTheme.previews.get(index)));
                container.addView(previewView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 填充加载失败的占位图
     */
    private static void fillPlaceholders(final int height, final int margin, final LinearLayout container) {
        //填充加载失败的占位图
        for (int i = 0; i < 4; i++) {
            ImageView previewView = new ImageView(AppEnv.getContext());
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams((int) (height * 0.56f + 0.5), height);
            // Same spacing rule as the real previews: tiles 0 to 2 get the margin, and tile 3 does
            // not.
            if (i != 3) {
                previewParams.rightMargin = margin;
            }
            previewView.setLayoutParams(previewParams);
            // CENTER_INSIDE keeps the failure icon at its own size over the background, where real
            // previews are stretched with FIT_XY.
            previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            previewView.setImageResource(ResourceRefs.drawables.theme_failure_img);
            previewView.setBackgroundResource(ResourceRefs.drawables.theme_failure_bg);
            container.addView(previewView);
        }
    }

}
