package com.by.loan.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.by.loan.net.ApiClient;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.web.UrlActionHandler;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.util.Logger;

/**
 * Shows the page given by the "url" argument. Any other page that finishes loading is handed off,
 * and the fragment reloads its own address.
 */
public class WebFragment extends BaseFragment {

  private WebView webView;
  private String currentUrl;

  private UrlActionHandler urlHandler;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    webView = new WebView(getContext());
    WebActivity.configureWebView(webView);
    urlHandler = new UrlActionHandler();
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl("about:blank");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A link loads here, and onPageFinished then hands it off.
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // When the current page finishes, nothing more happens here: also when it arrives under
        // another address (a redirect of this load) or as the blank page of a failed load. This
        // check also keeps the reload below from handing off its own page again.
        if (url.equals(currentUrl) || TextUtils.equals(currentUrl, view.getOriginalUrl()) || "about:blank".equals(url)) return;
        // 其他地址交给处理器或新页面打开，本页恢复为当前地址
        if (!urlHandler.handleAction(getActivity(), view, url)) {
          WebActivity.start(getActivity(), null, url);
        }
        view.loadUrl(currentUrl);
      }
    });
    return webView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    final Bundle bundle = getArguments();
    String url = bundle.getString("url");
    loadUrl(url);
  }

  @Override
  public int getLayoutId() {
    return 0;
  }

  private void loadUrl(String url) {
    Logger.info("url:", url);
    // Empty URLs and repeats of the current address are ignored, so the same page is not loaded
    // twice.
    if (TextUtils.isEmpty(url) || url.equals(currentUrl)) return;
    currentUrl = url;
    // Cookies are synced before the load so that the first request already carries them.
    ApiClient.syncCookieToWebView(getContext(), url);
    webView.loadUrl(url);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (isAdded() && savedInstanceState != null) {
      loadUrl(savedInstanceState.getString("url"));
    }
  }
}
