/*
 * Shows the loading layout and spins its first child in full turns around its own centre, at even
 * speed and without end, until stop clears that animation and hides the layout. Setting stopped
 * once the page is done makes any later start return at once, so the spinner does not come back.
 */
package com.elbelix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Spins the loading layout's first child while the theme page loads.
 */
public class LoadingAnimHelper {
    private final ViewGroup mLayout;
    private final Context mContext;
    /** Set once the page has finished: start() then does nothing. */
    public boolean stopped;

    public LoadingAnimHelper(ViewGroup layout, Context context) {
        mLayout = layout;
        mContext = context;
    }

    public void start() {
        if (stopped) {
            return;
        }
        RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn takes the platform's long animation duration resource rather than a fixed
        // number of milliseconds.
        anim.setDuration(mContext.getResources().getInteger(android.R.integer.config_longAnimTime));
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        mLayout.setVisibility(View.VISIBLE);
        // The layout needs at least one child, since getChildAt(0) returns null on an empty layout
        // and the call would then throw.
        mLayout.getChildAt(0).startAnimation(anim);
    }

    public void stop() {
        mLayout.getChildAt(0).clearAnimation();
        mLayout.setVisibility(View.GONE);
    }
}
