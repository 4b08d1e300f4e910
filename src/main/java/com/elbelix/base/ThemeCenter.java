/*
 * Shows the theme-center screen: a main WebView with the remote theme catalogue inside a custom
 * scroll view, a bottom preview panel and an optional "theme applied" strip. init finds the views,
 * wires the back button and registers one-shot global-layout listeners, which size the previews
 * and the WebView once real sizes exist. When a page opens a new window, a child WebView is laid
 * over the root. The chrome client, back key and back button then switch between closing that
 * child and finishing, with open, error and download flags kept on the shared
 * ThemeWebViewController. A static instance lets the theme-changed listener refresh this screen
 * and push the used theme to the page.
 */
package com.elbelix.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotool.flashlockscreen.theme.yinghuochong.R;
import com.zenvivel.common.AppEnv;
import com.zenvivel.common.DisplayUtils;
import com.zenvivel.common.NetworkUtils;
import com.zenvivel.thread.TaskExecutor;
import com.elbelix.stats.ResourceRefs;
import com.elbelix.stats.StatsReporter;
import com.elbelix.stats.ThemeConstants;
import com.elbelix.ui.CustomScrollView;
import com.elbelix.ui.LoadingAnimHelper;
import com.elbelix.ui.SlideBottomPanel;
import com.elbelix.utils.FileUtils;
import com.elbelix.utils.LocaleUtils;
import com.elbelix.utils.ThemeChangeListeners;
import com.elbelix.utils.ThemePreviewLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class ThemeCenter extends ThemeBase {
    private WebView mWebView;
    /**
     * Child WebView built for each new window the page opens; it is replaced on every new window
     * and removed from mRoot on close or error.
     */
    private WebView mChildView;
    /**
     * Set by onCreateWindow so that only the first page start in the new window builds the child
     * view; later starts in that window are ignored.
     */
    private boolean isFirst;
    /**
     * Pass true to open the theme panel once the page has been laid out.
     */
    public static final String THEME_CENTER_INTENT_EXTRA_KEY_SHOW_PANEL = "theme_center_show_panel";

    /**
     * When true, the applied strip is sized after the scroll view's first layout, instead of the
     * WebView being sized by its own listener.
     */
    public static final String THEME_CENTER_INTENT_EXTRA_KEY_USE_SUC = "theme_center_show_suc";

    private ImageButton mBackButton;
    private TextView mTitleText;

    private TextView mPanelTitle;
    private ImageButton mShareIcon;

    /**
     * Zero until mPreviewsContainerGlobalLayoutListener measures the container; initUi passes it
     * on to fill the previews.
     */
    private int mPreviewsHeight;
    private RelativeLayout mRoot;
    private boolean mShowThemePanel;
    private LoadingAnimHelper mLoadingHelper;
    private ViewGroup mThemeLoadingLayout;
    private boolean mShowUseSucLayout;
    private View mThemeUseSucLayout;
    private CustomScrollView mThemeScrollView;

    private CustomScrollView.OnEndListener mScrollEndListener;
    /**
     * Screen height minus the title bar height, set in initView and used as the child WebView's
     * height.
     */
    private int mChildHeight;
    private SlideBottomPanel mSbp;
    /**
     * URL of the last page started in a new window; reload returns it while a child is open.
     */
    private String mChildUrl;

    private LinearLayout mThemeContentLayout;
    
    
    /**
     * Removes itself so it runs once, and reads the height only after layout, when getHeight is no
     * longer 0, before building the previews.
     */
    ViewTreeObserver.OnGlobalLayoutListener mPreviewsContainerGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout(){
            mPreviewsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mPreviewsHeight = mPreviewsContainer.getHeight();
            initUi();
        }
    };
    
    /**
     * One-shot: the applied strip needs the scroll view's laid-out params, so it is shown only
     * after the first layout pass.
     */
    ViewTreeObserver.OnGlobalLayoutListener mThemeScrollViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout(){
            mThemeScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            showThemeUseSucLayout();
        }
    };
    
    /**
     * Sets the WebView height to screen minus status bar, title and hidden-panel height, e.g. 1920
     * - 72 - 144 - 150 = 1554. It opens the panel only here, so the page has its size first.
     */
    ViewTreeObserver.OnGlobalLayoutListener mWebviewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout(){
            mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            ViewGroup.LayoutParams lp = mWebView .getLayoutParams();
            lp.height = DisplayUtils.getScreenHeight()-DisplayUtils.getStatusBarHeight(ThemeCenter.this) 
                    - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_setting_title_height) 
                    - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_panel_no_display_height);
            if(mShowThemePanel){
                mSbp.showPanel();
            }
        }
    };
    
    /**
     * Static so the static theme-change listener can reach the live screen; cleared in onDestroy,
     * and the listener does nothing while it is null.
     */
    private static ThemeCenter sInstance;
    
    @Override
    @SuppressLint("JavascriptInterface")
    protected void init() {
        sInstance = this;
        mCurrentPage = PAGE_CENTER;
        // initView must run first, because initEvent and initContent use the views it looks up.
        initView();
        initEvent();
        initContent();
    }
    
    private void initContent(){
        mPreviewsContainer.getViewTreeObserver().addOnGlobalLayoutListener(mPreviewsContainerGlobalLayoutListener);
        mShowThemePanel = getIntent().getBooleanExtra(THEME_CENTER_INTENT_EXTRA_KEY_SHOW_PANEL, false);
        // The loading animation runs only when the panel was not requested and a network is
        // available; stopLoadingAnim ends it on page finish or error.
        if(!mShowThemePanel && NetworkUtils.isNetworkAvailable(AppEnv.getContext())){
            mThemeLoadingLayout.setVisibility(View.VISIBLE);
            if(mLoadingHelper == null){
                mLoadingHelper = new LoadingAnimHelper(mThemeLoadingLayout, AppEnv.getContext());
            }
            mLoadingHelper.start();
        }
        
        mShowUseSucLayout = getIntent().getBooleanExtra(THEME_CENTER_INTENT_EXTRA_KEY_USE_SUC, false);
        // Only one sizing listener is added, because showThemeUseSucLayout sets the WebView height
        // itself.
        if(mShowUseSucLayout){
            mThemeScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mThemeScrollViewGlobalLayoutListener);
        }else{
            mWebView.getViewTreeObserver().addOnGlobalLayoutListener(mWebviewGlobalLayoutListener);
        }
        
        mThemeScrollView.setWebView(mWebView);
    }

    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRoot = (RelativeLayout)findViewById(R.id.root);
        mTitleText = (TextView)findViewById(R.id.theme_title_text);
        mBackButton = (ImageButton)findViewById(R.id.theme_title_back);
        mThemeUseSucLayout = findViewById(R.id.theme_use_suc_layout);
        mThemeScrollView = (CustomScrollView)findViewById(R.id.theme_scrollview);
        mPanelTitle = (TextView)findViewById(R.id.theme_panel_text);
        mShareIcon = (ImageButton)findViewById(R.id.theme_panel_icon);
        mThemeContentLayout = (LinearLayout)findViewById(R.id.theme_content_layout);
        mSbp = (SlideBottomPanel)findViewById(R.id.theme_sbv);
        mThemeLoadingLayout = (ViewGroup)findViewById(R.id.theme_loading_layout);
        // The WebView is built in code with the application context and added to the content
        // layout, not inflated.
        mWebView = new WebView(getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mThemeContentLayout.addView(mWebView);
        mThemeScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        mTitleText.setText(getResources().getString(ResourceRefs.strings.theme_lockscreen_landscaping));
        
        mChildHeight = DisplayUtils.getScreenHeight() - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_setting_title_height);
        // Shared through the controller so that onDestroy can also destroy it through that
        // reference.
        ThemeWebViewController.getInstance().mCenterWebView = mWebView;

        webViewCommonSetting(mWebView, mWebView.getSettings());
        mWebView.setWebViewClient(new ThemeWebViewClient());
        mWebView.setWebChromeClient(new ThemeChromeClient());
        // The query string comes from getUrlParams; reload returns the same base address without
        // it.
        mWebView.loadUrl("https://theme.lockscreen-themes.example:16070/themes"+getUrlParams());
        
        
        // The share icon is hidden when preinstalled; otherwise onClick handles its id.
        if(ThemeConstants.sIsPreinstalled){
            mShareIcon.setVisibility(View.GONE);
        }else{
            mShareIcon.setVisibility(View.VISIBLE);
            mShareIcon.setOnClickListener(this);
        }
    }
    
    /**
     * Undoes showThemeUseSucLayout: it shrinks the scroll view back to the WebView height so the
     * strip falls outside, unlocks touch and restores WebView focus.
     */
    private void resetScrollViewAndWebView() {
        mThemeScrollView.setTouchLocked(false);
        mThemeScrollView.getLayoutParams().height = mWebView.getLayoutParams().height;
        mThemeScrollView.requestLayout();
        mThemeUseSucLayout.setVisibility(View.GONE);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
    }
    
    /**
     * Enlarges the scroll view so the "theme applied" layout shows below the web content,
     * and resets it once the user scrolls to the end.
     */
    private void showThemeUseSucLayout(){
        ViewGroup.LayoutParams layoutParams = mThemeScrollView.getLayoutParams();
        // The scroll view is made taller than the WebView by the strip height plus the
        // hidden-panel height. With screen 1920, status 72, title 144, strip 200 and panel 150,
        // the scroll view is 1904 and the WebView 1554.
        layoutParams.height = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(ThemeCenter.this) 
                - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_setting_title_height) 
                + getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_use_suc_layout_heigt);
        mThemeScrollView.requestLayout();
        
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
        lp.height = DisplayUtils.getScreenHeight()-DisplayUtils.getStatusBarHeight(ThemeCenter.this) 
                - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_setting_title_height) 
                - getResources().getDimensionPixelOffset(ResourceRefs.dimens.theme_panel_no_display_height);
        mWebView.requestLayout();
        
        mThemeUseSucLayout.setVisibility(View.VISIBLE);
        // Touch stays locked until the scroll view reports its end; the end listener then calls
        // resetScrollViewAndWebView.
        mThemeScrollView.setTouchLocked(true);
        mScrollEndListener = new CustomScrollView.OnEndListener() {
            @Override
            public void onEnd() {
                resetScrollViewAndWebView();
            }
        };
        mThemeScrollView.setEndListener(mScrollEndListener);
        // Focus is given back in resetScrollViewAndWebView.
        mWebView.setFocusable(false);
    }
    
    private String getUrlParams(){
        // The market value is "china" when preinstalled and "googleplay" otherwise; the locale
        // values are appended as returned.
        return new StringBuilder()
                .append("?simCIso="+LocaleUtils.getSimCountry())
                .append("&localC="+ LocaleUtils.getCountryCode())
                .append("&market="+(ThemeConstants.sIsPreinstalled?"china":"googleplay"))
                .toString();
    }
    
    
    /**
     * Used for both the main and the child WebView, so both get the same storage, caches and
     * JavaScript bridges.
     */
    private void webViewCommonSetting(WebView wv,WebSettings st){
        st.setCacheMode(WebSettings.LOAD_DEFAULT);
        st.setAppCacheEnabled(true);
        // The cache and database directories sit under the app cache dir; the quota callbacks in
        // ThemeChromeClient delete these same paths.
        st.setAppCachePath(getCacheDir().getAbsolutePath()+File.separator+"h5Cache");
        st.setAppCacheMaxSize(8 * 1024 * 1024);// 8MB
        st.setDomStorageEnabled(true);
        st.setAllowFileAccess(true);
        st.setDatabaseEnabled(true);
        st.setGeolocationEnabled(true);
        st.setDatabasePath(getCacheDir().getAbsolutePath()+File.separator+"h5DBCache");
        // Multiple windows together with automatic window opening are what make pages call
        // onCreateWindow and onCloseWindow.
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setSupportMultipleWindows(true);
        st.setJavaScriptEnabled(true);
        st.setSupportZoom(false);
        wv.setVerticalScrollbarOverlay(true);
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Exposes this activity as "errorPage", whose only JavaScript method here is reload; the
        // error page is loaded into the same views.
        wv.addJavascriptInterface(this, "errorPage");
        wv.addJavascriptInterface(new ThemeCenterInterface(mTitleText,this), "android_theme_itfc");
        // Colour 0 makes the WebView background transparent.
        wv.setBackgroundColor(0);
        // Any exception from switching to a software layer is ignored, and the view keeps its
        // default layer.
        try {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }catch(Exception e){
        }
    }
    
     
    private class ThemeChromeClient extends WebChromeClient{
        @Override
        public void onCloseWindow(WebView window) {
            // Reverses handleWebViewLinks: it re-enables the panel, resets the applied strip,
            // removes the child, restores the title, and points the back button at finish again.
            mSbp.setPanelEnabled(true);
            if(isSucLayoutShowing()){
                resetScrollViewAndWebView();
            }
            // While a download runs, flushStatus is not called on the main page; isWebViewChange
            // is set instead.
            if(ThemeWebViewController.getInstance().isDownloading){
                ThemeWebViewController.getInstance().isWebViewChange = true;
            }else{
                mWebView.loadUrl("javascript:flushStatus()");
                ThemeWebViewController.getInstance().isWebViewChange = false;
            }
            mRoot.removeView(mChildView);
            mTitleText.setText(ResourceRefs.strings.theme_lockscreen_landscaping);
            ThemeWebViewController.getInstance().isChildOpen = false;
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        };
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,  
                boolean userGesture, Message resultMsg) {
            // The panel is disabled while a child window exists and re-enabled in onCloseWindow.
            mSbp.setPanelEnabled(false);
            
            isFirst = true;
            
            // This WebView goes to the transport only to catch the new window's first URL; the
            // page shown is built in handleWebViewLinks. Returning true tells WebView a window was
            // created.
            final WebView newWebView = new WebView(ThemeCenter.this.getApplicationContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    handleWebViewLinks(url);
                    mChildUrl = url;
                    super.onPageStarted(view, url, favicon);
                }
            });
            return true;
        }
        private void handleWebViewLinks(String url){
            // The isFirst guard makes this run once per onCreateWindow, even if the new window
            // starts more pages.
            if (isFirst) {
                isFirst = false;
                destroyWebView(mChildView);
                // Any earlier child and the controller's detail view are destroyed before the new
                // one is made.
                destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
                ThemeWebViewController.getInstance().isChildOpen = true;
                
                mChildView = new WebView(ThemeCenter.this.getApplicationContext());
                ThemeWebViewController.getInstance().mDetailWebView = mChildView;
                WebSettings st = mChildView.getSettings();
                webViewCommonSetting(mChildView, st);
                // Giving the child this chrome client means a window.close from its page reaches
                // onCloseWindow.
                mChildView.setWebChromeClient(this);
                mChildView.setWebViewClient(new ThemeWebViewClient());
                RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, mChildHeight);
                // The child is full width, mChildHeight tall, and placed 42 dp below the top of
                // the root.
                wlp.topMargin = DisplayUtils.dpToPx(42);
                mChildView.setLayoutParams(wlp);
                mChildView.loadUrl(url);
                mRoot.addView(mChildView);
                // isWebViewChange copies the download flag at the moment the child opens.
                if(ThemeWebViewController.getInstance().isDownloading){
                    ThemeWebViewController.getInstance().isWebViewChange = true;
                }else{
                    ThemeWebViewController.getInstance().isWebViewChange = false;
                }
                // While the child is open, the back button asks its page to close itself, which
                // ends in onCloseWindow.
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChildView.loadUrl("javascript:window.close()");
                    }
                });
            }
        }
        @Override
        @Deprecated
        public void onReachedMaxAppCacheSize(long spaceNeeded,  
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
            // When the app cache is full, the whole h5Cache directory is deleted; quotaUpdater is
            // never called.
            FileUtils.deleteRecursively(getCacheDir().getAbsolutePath()+File.separator+"h5Cache");
        }
        @Override
        @Deprecated
        public void onExceededDatabaseQuota( String url,  
                String databaseIdentifier, long currentQuota, long estimatedSize,  
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
            // Same as above for the database directory.
            FileUtils.deleteRecursively(getCacheDir().getAbsolutePath()+File.separator+"h5DBCache");
    
        }  
    }
    
    private class ThemeWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            ThemeWebViewController.getInstance().isError = false;
            return true;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,  
                String failingUrl) {
            stopLoadingAnim();
            String deviceLang = "";
            // The bundled error page gets deviceLang=zh in the China region and deviceLang=en
            // otherwise.
            if(LocaleUtils.isChinaRegion(AppEnv.getContext())){  
                deviceLang = "?deviceLang=zh";
            }else{
                deviceLang = "?deviceLang=en";
            }
            
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isError makes onKeyDown remove the child view directly instead of sending
                    // window.close to it.
                    ThemeWebViewController.getInstance().isError = true;
                    if(ThemeWebViewController.getInstance().isChildOpen && mChildView!=null && mChildView.getParent()!=null){
                        mRoot.removeView(mChildView);
                    }else{
                        finish();
                    }
                }
            });
            
            // The error page replaces the failing page in whichever view failed, main or child.
            view.loadUrl("file:///android_asset/errorPage.html"+deviceLang);

            
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The applied strip is made visible once on the first finished page, then the flag is
            // cleared.
            if(mShowUseSucLayout){
                mThemeUseSucLayout.setVisibility(View.VISIBLE);
                mShowUseSucLayout = false;
            }
            stopLoadingAnim();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                if(mSbp.isPanelShowing()){
                    mSbp.hidePanel();
                }else if(ThemeWebViewController.getInstance().isChildOpen){
                    if(ThemeWebViewController.getInstance().isError){
                        if(mChildView!=null && mChildView.getParent()!=null && mRoot!=null){
                            mRoot.removeView(mChildView);
                        }
                    }else{
                        mChildView.loadUrl("javascript:window.close()");
                    }
                }else{
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @JavascriptInterface
    public String reload(){
        return ThemeWebViewController.getInstance().isChildOpen?mChildUrl:"https://theme.lockscreen-themes.example:16070/themes";
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The local fields and the controller's references may point to the same views, so the
        // same WebView can reach destroyWebView twice.
        destroyWebView(mWebView);
        destroyWebView(mChildView);
        destroyWebView(ThemeWebViewController.getInstance().mCenterWebView);
        destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
        sInstance = null;
    }

    /**
     * Removes child views before destroy; null is skipped.
     */
    private void destroyWebView(WebView webView){
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
    
    @Override
    protected int getLayoutRes() {
        return ResourceRefs.layouts.theme_web_layout;
    }

    @Override
    protected void setThemeChangeListener() {
        setThemeUseChangeListener(false);
    }

    /**
     * isWeb chooses a dialog for web-driven changes, or the applied strip plus scroll-to-top and a
     * status push. The listener unregisters on its first change, so each registration fires at
     * most once.
     */
    public static void setThemeUseChangeListener(final boolean isWeb){
        ThemeChangeListeners.setListener(new ThemeChangeListeners.OnThemeChangedListener() {
            @Override
            public final void onChanged() {
                if(sInstance != null){
                    sInstance.refreshStatus();
                    if(isWeb){
                        sInstance.showWebUseSucDialog();
                    }else{
                        sInstance.showThemeUseSucLayout();
                        sInstance.mWebView.scrollTo(0, 0);
                        sInstance.flushWebStatus();
                    }
                    ThemeChangeListeners.unregister();

                    if(sInstance.mSbp.isPanelShowing()){
                        sInstance.mSbp.hidePanel();
                    }
                }
            }
        });
    }

    /**
     * The content view is set after show, so it replaces the dialog's default content; a touch
     * outside cancels it.
     */
    private void showWebUseSucDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(getApplicationContext(), ResourceRefs.layouts.theme_web_use_suc_dialog, null);
        dialog.setContentView(view);
    }
    
    
    /**
     * Hides the panel whenever the screen stops, so it is closed on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mSbp.isPanelShowing()){
            mSbp.hidePanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and resume are paired with the end and pause calls in onPause.
        MobclickAgent.onPageStart(getPackageName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPackageName());
        MobclickAgent.onPause(this);
    }

    /**
     * Runs from the previews listener with the measured height and 12 dp, then sets the panel
     * title and refreshes status.
     */
    @Override
    protected void initUi() {
        ThemePreviewLayout.fillPreviews(mPreviewsHeight, DisplayUtils.dpToPx(12), mPreviewsContainer);
        setTitleText(mPanelTitle);
        refreshStatus();
    }
    
    /**
     * Used as a flag: the strip's visibility shows whether the applied layout is still up.
     */
    private boolean isSucLayoutShowing(){
        return mThemeUseSucLayout.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Sends the status to whichever view is on top: the child while one is open, else the main
     * WebView. The JSON is placed inside single quotes in the script.
     */
    private void flushWebStatus(){
        if(ThemeWebViewController.getInstance().isChildOpen && mChildView!=null){
            mChildView.loadUrl("javascript:updateStatus('"+getWebFlushData()+"')");
        }else if(!ThemeWebViewController.getInstance().isChildOpen && mWebView!=null){
            mWebView.loadUrl("javascript:updateStatus('"+getWebFlushData()+"')");
        }
    }
    
    /**
     * Builds {"theme":{"used":"<package name>"}}; it returns null if building fails.
     */
    protected String getWebFlushData() {
        String json = null;
        try {
            JSONObject inner = new JSONObject();
            inner.put("used", getPackageName());
            JSONObject obj = new JSONObject();
            obj.put("theme", inner);
            json = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * Clears the helper after stopping it, so later calls from page finish or error do nothing.
     */
    private void stopLoadingAnim() {
        if (mLoadingHelper != null) {
            mLoadingHelper.stopped = true;
            mLoadingHelper.stop();
            mLoadingHelper = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        // The share icon sends a plain-text intent with the share string and this package's store
        // page link, then reports the share.
        if(vid==ResourceRefs.ids.theme_panel_icon){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String extraText = "https://play.google.com/store/apps/details?id="+getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, getString(ResourceRefs.strings.theme_share)+extraText);
            startActivity(intent);
            StatsReporter.reportPanelShare();
        }
    }
    

}
