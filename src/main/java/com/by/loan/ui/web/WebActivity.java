/*
 * Hosts a WebView for a URL given in the "path" extra, with the title taken from "title" or from
 * the page. Link clicks go through handleUrl: document files open in an outside viewer,
 * "lyaction:" links go to UrlActionHandler, and all other links load in this view. Page file
 * uploads first request camera and storage permissions, then show a chooser. The result is
 * delivered to whichever ValueCallback the page supplied. Subclasses hook in through initViews,
 * createUrlHandler and handleUrl.
 */
package com.by.loan.ui.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.ui.BaseActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.FileStorage;
import com.by.loan.util.Logger;
import com.by.loan.util.ToastUtils;

import java.io.File;

public class WebActivity extends BaseActivity {
    /**
     * One code is shared by the permission request and the chooser activity, so both result
     * methods filter on it.
     */
    private static int fileChooserRequestCode = 5058;
    private String title;
    private UrlActionHandler urlHandler;

    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * The single-Uri callback comes from the older openFileChooser path, and the array callback
     * from onShowFileChooser; each is cleared after its value is delivered.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    public static void start(Context context, @Nullable String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("path", url);
            context.startActivity(intent);
        }
    }

    /**
     * As with start, an empty url starts nothing and no activity result is awaited.
     */
    public static void startForResult(Activity activity, @Nullable String title, String url, int code) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("path", url);
            activity.startActivityForResult(intent, code);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        setTitle(title);
        // The handler must exist before setupWebView installs the client that calls handleUrl.
        urlHandler = createUrlHandler();
        setupWebView();
        loadPage(intent.getStringExtra("path"));
    }

    private void loadPage(String url) {
        Logger.info("url:", url);
        if (!TextUtils.isEmpty(url)) {
            // Cookies are copied first so that the very first page request carries them.
            ApiClient.syncCookieToWebView(this, url);
            mWebView.loadUrl(url);
        }
    }

    private void setupWebView() {
        configureWebView(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at exactly 100 and reappears on any later lower value, such
                // as a new navigation.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A non-empty "title" extra always wins over the page's own title.
                if (TextUtils.isEmpty(WebActivity.this.title)) {
                    setTitle(title);
                }
            }

            // Single-file chooser callbacks outside the public WebChromeClient API
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                filePathCallback = valueCallback;
                requestChooserPermissions();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                filePathCallback = valueCallback;
                requestChooserPermissions();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to calling onReceiveValue later; the page's upload waits
                // until onActivityResult or the permission denial delivers a value.
                filePathCallbacks = filePathCallback;
                requestChooserPermissions();
                return true;
            }

            private void requestChooserPermissions() {
                // The outcome arrives in onRequestPermissionsResult under fileChooserRequestCode.
                CommonUtil.requestPermissions(getActivity(), fileChooserRequestCode, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with a blank one.
                view.loadUrl("about:blank");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handleUrl always returns true, so the WebView never navigates on its own;
                // ordinary links are reloaded explicitly through loadUrl.
                return handleUrl(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, and closes the screen only when none is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped before destroy is called.
        mWebView.stopLoading();
        mWebView.destroy();
    }

    /**
     * Called once, from initViews; a subclass can override it to supply its own handler.
     */
    protected UrlActionHandler createUrlHandler() {
        return new UrlActionHandler();
    }

    protected boolean handleUrl(WebView webView, String url) {
        // Documents leave the app through ACTION_VIEW; NEW_TASK starts the viewer as its own task.
        if (isDocumentUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (!urlHandler.handleAction(getActivity(), webView, url)) {
            webView.loadUrl(url);
        }
        return true;
    }

    /**
     * Static, so that other screens can give their own WebView the same settings.
     */
    public static void configureWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is switched off wherever the API supports it.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; android 4.3;) feilu 2.3.1");
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        WindowManager wm = (WindowManager) webView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The initial scale is a percentage chosen from the display width in pixels: 720 gives
        // 190, 480 gives 140, and exactly 300 falls to 100, because every test is strictly
        // greater-than.
        int width = wm.getDefaultDisplay().getWidth();
        if (width > 650) {
            webView.setInitialScale(190);
        } else if (width > 520) {
            webView.setInitialScale(160);
        } else if (width > 450) {
            webView.setInitialScale(140);
        } else if (width > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == fileChooserRequestCode) {
            if (CommonUtil.isAllGranted(getActivity(), permissions, grantResults)) {
                // The GET_CONTENT intent is the chooser's main target, and the camera intent is
                // added as an extra initial option, so the user can pick a file or take a photo.
                Intent intentContent = new Intent(Intent.ACTION_GET_CONTENT);
                intentContent.addCategory(Intent.CATEGORY_OPENABLE);
                intentContent.setType("*/*");
                Intent chooser = createChooser(createCameraIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, intentContent);
                startActivityForResult(chooser, fileChooserRequestCode);
            } else {
                ToastUtils.show(R.string.permission_read_storage);
                // The page still waits for its pick: it gets none, as if the chooser was cancelled.
                onActivityResult(fileChooserRequestCode, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results for other codes, or those with no page waiting for a file, fall through
        // untouched.
        if (requestCode == fileChooserRequestCode
                && (filePathCallback != null || filePathCallbacks != null)) {
            // When both callbacks are set, the array callback is served and the single one is left
            // unanswered.
            if (null != filePathCallbacks) {
                handleChooserResult(resultCode, intent);
            } else if (null != filePathCallback) {
                Uri result = null;
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK and no intent, the result is treated as a camera shot stored
                    // in camera.jpg, the file named in createCameraIntent's EXTRA_OUTPUT.
                    if (intent != null) {
                        result = intent.getData();
                    } else {
                        File img = new File(FileStorage.getImagesDir(), "camera.jpg");
                        if (img.exists()) {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            result = CommonUtil.getUriForFile(getActivity(), camera, img);
                        }
                    }
                }

                // A value is delivered even when it is null, such as on cancel, so that the page
                // stops waiting.
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int resultCode, Intent intent) {
        // Cancel, or a camera result with no photo file, leaves results null.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData carries multi-item picks, with one Uri for each item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string replaces any ClipData result: a pick with three clip items and a
                // data Uri returns only that one Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            } else {
                File img = new File(FileStorage.getImagesDir(), "camera.jpg");
                if (img.exists()) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    results = new Uri[]{CommonUtil.getUriForFile(getActivity(), camera, img)};
                }
            }
        }

        // A value is always delivered, then the callback is cleared so that a later result cannot
        // reuse it.
        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
    }

    private Intent createChooser(Intent... intents) {
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        // Only these intents become extra entries; the caller adds the main target afterwards as
        // EXTRA_INTENT.
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        intent.putExtra(Intent.EXTRA_TITLE, "选择操作");
        return intent;
    }

    private Intent createCameraIntent() {
        File img = new File(FileStorage.getImagesDir(), "camera.jpg");
        // Deleting the old photo first means that an existing camera.jpg after the result can only
        // come from this capture.
        if (img.exists()) img.delete();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getUriForFile(getActivity(), camera, img));
        return camera;
    }

    private boolean isDocumentUrl(String url) {
        // Matches are case-sensitive, on the end of the URL or before a query:
        // ".../report.pdf?v=2" matches, while ".../a.PDF" and ".../a.pdfx" do not.
        return url.endsWith(".apk") || url.indexOf(".apk?") > -1
                || url.endsWith(".doc") || url.indexOf(".doc?") > -1
                || url.endsWith(".docx") || url.indexOf(".docx?") > -1
                || url.endsWith(".pdf") || url.indexOf(".pdf?") > -1;
    }
}
