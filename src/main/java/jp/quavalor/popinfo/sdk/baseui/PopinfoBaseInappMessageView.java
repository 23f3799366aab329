/*
 * Base Activity for an in-app message: a subclass hands it a WebView, which renders the HTML from
 * the launching intent and sends every link tap to the subclass instead of loading it.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;

/**
 * An in-app message page.
 */
public abstract class PopinfoBaseInappMessageView extends Activity {

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent current, so a reused instance shows the newest push's HTML when it is set up
    // again.
    setIntent(intent);
  }

  /** Shows the in-app message's HTML; a tapped link goes to onInappMessageTapAction. */
  protected void setInappMessageWebViewSettings(WebView webView) {
    webView.setWebViewClient(new WebViewClient() {
      @Override
      @SuppressWarnings("deprecation")
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        onInappMessageTapAction(url);
        return true;
      }
    });
    webView.loadDataWithBaseURL(null, getIntent().getStringExtra(PopinfoUiUtils.EXTRA_INAPP_HTML), "text/html", "UTF-8", null);
  }

  protected abstract void onInappMessageTapAction(String url);
}
