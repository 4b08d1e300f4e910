/*
 * Keeps the panel pushed down by all but its top strip while hidden, and animates its translation
 * to zero to show it or back to that offset to hide it. mShowing records the target state at once,
 * before the animation ends, and it decides touch handling and whether a size change puts the
 * hidden offset back.
 */
package com.elbelix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elbelix.stats.ResourceRefs;

/**
 * A panel at the bottom of the screen that slides up to show all it holds. Hidden, only its top
 * strip stays in view, and a tap on the strip shows it while the panel is enabled.
 */
public class SlideBottomPanel extends FrameLayout {
    private final int mNoDisplayHeight;
    private boolean mShowing;
    private boolean mEnabled = true;

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceRefs.styleables.SlideBottomPanel);
        mNoDisplayHeight = a.getDimensionPixelSize(
                ResourceRefs.styleables.SlideBottomPanel_sbp_no_display_height,
                getResources().getDimensionPixelSize(ResourceRefs.dimens.theme_panel_no_display_height));
        a.recycle();
    }

    /**
     * Distance that leaves only the strip in view, for example height 400 with strip 80 gives 320;
     * it is clamped at zero, so a panel shorter than its strip stays in place.
     */
    private float hiddenOffset() {
        return Math.max(0, getHeight() - mNoDisplayHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mShowing) {
            setTranslationY(hiddenOffset());
        }
    }

    public void showPanel() {
        mShowing = true;
        animate().translationY(0).start();
    }

    public void hidePanel() {
        mShowing = false;
        animate().translationY(hiddenOffset()).start();
    }

    public boolean isPanelShowing() {
        return mShowing;
    }

    public void setPanelEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hidden, the whole strip takes the tap
        return !mShowing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the release of a touch counts, and only while the panel is hidden and enabled;
        // returning true always keeps the whole gesture, so touches never pass through the panel.
        if (ev.getAction() == MotionEvent.ACTION_UP && !mShowing && mEnabled) {
            showPanel();
        }
        return true;
    }
}
