/*
 * Scroll view that can pass all touches to an attached web view and reports when it is touched
 * while scrolled to the bottom. While it is unlocked and has a web view, every event goes to the
 * web view and the scroll view never handles it. Locking restores normal scrolling and the end
 * check in onTouchEvent.
 */
package com.elbelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private boolean touchLocked = false;
	private OnEndListener endListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!touchLocked && this.webView != null) {
			// Forward touches to the web view while the scroll view is unlocked
			this.webView.dispatchTouchEvent(ev);
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view is at the bottom when the child's measured height equals scroll offset plus
		// visible height, for example child 2000, height 800, scrollY 1200. The listener fires on
		// every touch event there, not only once.
		if (getChildAt(0).getMeasuredHeight() == getScrollY() + getHeight()) {
			if (this.endListener != null) {
				this.endListener.onEnd();
			}
		}
		return super.onTouchEvent(event);
	}

	private WebView webView;

	public final void setWebView(WebView webView) {
		this.webView = webView;
	}

	public final void setTouchLocked(boolean touchLocked) {
		this.touchLocked = touchLocked;
	}

	public final void setEndListener(OnEndListener endListener) {
		this.endListener = endListener;
	}

	/**
	 * Bottom-reached callback, invoked only from onTouchEvent.
	 */
	public static abstract interface OnEndListener {
		public abstract void onEnd();
	}

}
