/*
 * Hosts in-app messages in a full-screen WebView on top of the base message screen. The layout is
 * rebuilt on create and on each new intent. A tapped link's URL is sent to an ACTION_VIEW intent,
 * and then this screen closes.
 */
package jp.co.renrovik.keio.fanship.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseInappMessageView;

public final class InAppMessageActivity extends PopinfoBaseInappMessageView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInappLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The full-screen WebView is built anew on each new intent.
        setupInappLayout();
    }

    // 全画面のWebViewを配置してアプリ内メッセージを表示する
    private void setupInappLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setContentView replaces any earlier layout, so repeated calls from onNewIntent leave
        // only the newest WebView on screen.
        setContentView(layout);

        WebView webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setInappMessageWebViewSettings(webView);
    }

    @Override
    protected void onInappMessageTapAction(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the viewer start in its own task; finish is reached only if
            // startActivity did not throw, so the screen stays open when the URL cannot be opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // 遷移先を開けない場合は何もしない
        }
    }
}
