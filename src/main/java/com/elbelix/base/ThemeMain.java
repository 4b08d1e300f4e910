/*
 * Main screen activity built on ThemeBase that sizes theme previews to their container and opens
 * ThemeCenter in three cases. init queues theme file copy and delete work, wires the title views
 * and registers a one-shot layout listener. That listener records the container height and calls
 * initUi, which waits until both a current theme and a nonzero height exist. A theme change opens
 * ThemeCenter with a success flag, and the title icon opens it directly.
 */
package com.elbelix.base;

import static com.elbelix.stats.ResourceRefs.ids;
import static com.elbelix.stats.ResourceRefs.layouts;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvivel.common.DisplayUtils;
import com.zenvivel.thread.TaskExecutor;
import com.elbelix.stats.FirstLaunchFlags;
import com.elbelix.stats.StatsReporter;
import com.elbelix.utils.ThemeChangeListeners;
import com.elbelix.utils.ThemeFileHandleService;
import com.elbelix.utils.ThemePreviewLayout;
import com.elbelix.utils.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

public class ThemeMain extends ThemeBase implements View.OnClickListener {

	private TextView mTitleText;
	private ImageButton mThemeIcon;
	private int mPreviewsContainerHeight;

	@Override
	protected void init() {
		ThemeFileHandleService.requestCopy();
		ThemeFileHandleService.requestDelete();
		// On launches after the first, the center opens with its panel shown, while this activity
		// still finishes initializing underneath.
		if (!FirstLaunchFlags.isFirstLaunch()) {
			Intent i = new Intent(ThemeMain.this, ThemeCenter.class);
			i.putExtra("theme_center_show_panel", true);
			startActivity(i);
		}
		mTitleText = (TextView) findViewById(ids.theme_title_text);
		mThemeIcon = (ImageButton) findViewById(ids.theme_title_icon);
		mTipTv = (TextView) findViewById(ids.theme_tip_tv);

		mThemeIcon.setOnClickListener(this);

		// The container height is 0 until the first layout pass, so previews are filled from a
		// global layout callback.
		mPreviewsContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed at once so the height is captured only for the first layout.
						mPreviewsContainer.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						mPreviewsContainerHeight = mPreviewsContainer
								.getHeight();
						initUi();
					}
				});

		// Launch reporting runs on the executor, off the UI thread.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				StatsReporter.reportLaunch();
			}
		});
		mCurrentPage = PAGE_MAIN;
	}

	@Override
	protected void initUi() {
		// Returns early until the current theme is loaded and the height has been measured, so
		// previews are never sized against 0.
		if (ThemeUtils.currentTheme == null
				|| mPreviewsContainerHeight == 0) {
			return;
		}
		setTitleText(mTitleText);
		// The measured height and 17 dp converted to pixels are passed together to size the
		// previews.
		ThemePreviewLayout.fillPreviews(mPreviewsContainerHeight,
				DisplayUtils.dpToPx(17), mPreviewsContainer);
		refreshStatus();
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; this class handles only the title icon.
		super.onClick(v);
		int id = v.getId();
		if (id == ids.theme_title_icon) {
			StatsReporter.reportCenterShow();
			startActivity(new Intent(ThemeMain.this, ThemeCenter.class));
		}
	}

	@Override
	protected int getLayoutRes() {
		return layouts.theme_main_layout;
	}

	@Override
	protected void setThemeChangeListener() {
		ThemeChangeListeners.setListener(new ThemeChangeListeners.OnThemeChangedListener() {

			@Override
			public void onChanged() {
				ThemeChangeListeners.unregister();
				Intent i = new Intent(ThemeMain.this, ThemeCenter.class);
				i.putExtra("theme_center_show_suc", true);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared timestamps that ThemeProvider.downloadEvent compares with the current
		// time, so its window check fails until they are set again.
		ThemeProvider.startDownloadLockscreenTime = 0;
		ThemeProvider.finishDownloadLockscreenTime = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPackageName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPackageName());
        MobclickAgent.onPause(this);
	}

}
