/*
 * Base Activity for one stored message: onCreate reads the id from the launching intent and hands
 * the subclass that row, which it renders as text or through the WebView helper.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * A message page: onInitialized gets the message of the id it was opened with, null when there is none.
 */
public abstract class PopinfoBaseMessageView extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra becomes -1 and is looked up like any id; with no such row onInitialized gets
    // null.
    onInitialized(PopinfoUtils.getPopinfoMessage(this, getIntent().getLongExtra(PopinfoUiUtils.EXTRA_MESSAGE_ID, -1)));
  }

  protected abstract void onInitialized(PopinfoMessage message);

  /** Shows the HTML content in the WebView. */
  protected WebView setPopinfoMessageWebViewSettings(WebView webView, String content) {
    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    // Returns the same WebView so a caller can keep configuring it.
    return webView;
  }

  /** The WebViewClient of a message's HTML. */
  public static class PopinfoMessageWebViewClient extends WebViewClient {}
}
