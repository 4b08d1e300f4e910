/*
 * Base activity for a theme detail screen whose single action control applies the theme, installs
 * the downloaded lock-screen APK or downloads it. onCreate inflates the subclass layout, binds
 * shared views in commonInit and then calls the subclass init. refreshStatus, run from onStart,
 * stores the current state in mThemeUsed, hasInstall and hasDownload, and onClick reads those
 * flags to choose the action.
 */
package com.elbelix.base;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.zenvivel.common.AppEnv;
import com.zenvivel.common.NetworkUtils;
import com.zenvivel.thread.TaskExecutor;
import com.elbelix.stats.FirstLaunchFlags;
import com.elbelix.stats.StatsReporter;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.ThemeUtils;

import java.io.File;

public abstract class ThemeBase extends Activity implements View.OnClickListener {

    /**
     * Page indexes kept in mCurrentPage; its decimal text is sent as the type of apply, install
     * and download stats events, e.g. PAGE_CENTER reports "1".
     */
    protected static final int PAGE_MAIN = 0;
    protected static final int PAGE_CENTER = 1;
    /**
     * Written by refreshStatus: hasInstall means a click applies the theme, hasDownload means a
     * valid downloaded APK waits to be installed, and both false means a click downloads.
     */
    private boolean hasDownload;
    private boolean hasInstall;
    private Button mCancelBtn;
    protected TextView mTipTv;
    private ImageView mThemeUseImg;
    /**
     * True when the lock screen reports this package as its current theme; a click then does
     * nothing.
     */
    private boolean mThemeUsed;
    protected int mCurrentPage;
    private ProgressBar mPb;
    private TextView mPbText;
    protected LinearLayout mPreviewsContainer;
    private boolean isDownloading;
    private FrameLayout mPbContainer;
    private boolean isFirstLaunch;
    private boolean hasClicked = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before commonInit, whose findViewById results would otherwise be
        // null and fail at setOnClickListener; init runs last so subclasses see the bound views.
        setContentView(getLayoutRes());
        commonInit();
        init();
    }

    protected void commonInit() {
        mPreviewsContainer = (LinearLayout) findViewById(R.id.theme_imgs_container);
        mPb = (ProgressBar) findViewById(R.id.theme_pb);
        mPbText = (TextView) findViewById(R.id.theme_pb_text);
        mCancelBtn = (Button) findViewById(R.id.theme_bt_cancel);
        mPbContainer = (FrameLayout) findViewById(R.id.theme_pb_container);
        mThemeUseImg = (ImageView) findViewById(R.id.used_img);
        mCancelBtn.setOnClickListener(this);
        mPbContainer.setOnClickListener(this);
        if (FirstLaunchFlags.isFirstLaunch()) {
            isFirstLaunch = true;
        }

        // Load the theme config off the UI thread, then build the UI
        if (ThemeUtils.currentTheme == null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // initUi is posted only after loadThemeConfig returns, so subclasses can read
                    // ThemeUtils.currentTheme there.
                    ThemeUtils.loadThemeConfig();
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUi();
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the "cn" name for any Chinese locale and the "en" name for every other language;
     * currentTheme must already be loaded.
     */
    protected void setTitleText(TextView tv) {
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            tv.setText(ThemeUtils.currentTheme.themeNames.get("cn"));
        } else {
            tv.setText(ThemeUtils.currentTheme.themeNames.get("en"));
        }
    }

    /**
     * Checks three cases in order: this package is the used theme, the lock-screen app is
     * installed and up to date, or a valid APK sits at APK_PATH. Only the first match sets the
     * button background, label and tip; no match means download.
     */
    protected void refreshStatus() {
        String tip = null;
        // The provider's type answer carries the package name of the theme in use; an empty or
        // different value means this theme is not applied.
        String usedTheme = AppEnv.getContext().getContentResolver()
                .getType(Uri.parse("content://com.zenvivel.flashlockscreen/used_theme"));
        if (!TextUtils.isEmpty(usedTheme) && AppEnv.getAppPackageName().equals(usedTheme)) {
            mThemeUseImg.setVisibility(View.VISIBLE);
            mPb.setBackgroundResource(R.drawable.theme_pb_use_normal);
            mPbText.setText(getResources().getString(R.string.theme_used));
            mThemeUsed = true;
            tip = getString(R.string.theme_in_use);
        } else {
            mThemeUseImg.setVisibility(View.GONE);
            mThemeUsed = false;
        }

        if (!mThemeUsed) {
            if (ThemeUtils.isPackageInstalled("com.zenvivel.flashlockscreen")
                    && ThemeUtils.isLockscreenUpToDate()) {
                // 可以切换
                mPb.setBackgroundResource(R.drawable.theme_detail_pb_use);
                mPbText.setText(getResources().getString(R.string.theme_use));
                // Once the installed app is up to date, a leftover downloaded APK is deleted.
                File f = new File(ThemeConstants.APK_PATH);
                if (f.exists() && f.isFile()) {
                    f.delete();
                }
                hasDownload = false;
                hasInstall = true;
                tip = getString(R.string.theme_apply);
            } else if (ThemeUtils.isValidApkArchive(ThemeConstants.APK_PATH)) {
                // 判断是否有安装包，有安装包显示安装
                mPb.setBackgroundResource(R.drawable.theme_pb_bg);
                mPbText.setText(getResources().getString(R.string.theme_intall));
                hasInstall = false;
                hasDownload = true;
                tip = getString(R.string.theme_active_lockscreen);
            } else {
                hasInstall = false;
                hasDownload = false;
                mPbText.setText(getResources().getString(R.string.theme_download));
                mPb.setBackgroundResource(R.drawable.theme_pb_bg);
                tip = getString(R.string.theme_active_lockscreen);
            }
        }
        // mTipTv is not assigned in this class, so a subclass may leave it null and the tip is
        // then skipped.
        if (mTipTv != null && !TextUtils.isEmpty(tip)) {
            mTipTv.setText(tip);
        }
    }

    protected abstract void initUi();

    protected abstract void setThemeChangeListener();

    protected abstract void init();

    protected abstract int getLayoutRes();

    /**
     * Only the action container is handled: apply when hasInstall, else install when hasDownload,
     * else download when none is running and a network is available, with a toast when offline.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.theme_pb_container) {
            if (!mThemeUsed) {
                if (hasInstall) {
                    // 应用
                    StatsReporter.reportApply(mCurrentPage + "");
                    // The listener is registered before the lock-screen service is started with
                    // this package name.
                    setThemeChangeListener();
                    ThemeUtils.startLockscreenService(getPackageName(), false);
                } else if (hasDownload) {
                    // 安装
                    StatsReporter.reportInstall(mCurrentPage + "");
                    ThemeUtils.installApk(getApplicationContext(), ThemeConstants.APK_PATH);
                } else if (!isDownloading) {
                    // 下载
                    if (NetworkUtils.isNetworkAvailable(AppEnv.getContext())) {
                        if (!hasClicked) {
                            hasClicked = true;
                        }
                        // 发数据统计
                        StatsReporter.reportDownload(mCurrentPage + "");
                        DownloadManager.getInstance().download(ThemeUtils.getDownloadUrl());
                    } else {
                        Toast.makeText(AppEnv.getContext(),
                                AppEnv.getContext().getString(R.string.theme_dl_net_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the config may still be loading, so the refresh waits until
        // currentTheme is set.
        if (ThemeUtils.currentTheme != null) {
            refreshStatus();
        }

    }
}
