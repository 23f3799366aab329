/*
 * Shows a single Popinfo message: its title, its body as plain text or as HTML in a WebView, an
 * optional icon and an Open URL button. The SDK passes the message to onInitialized, which stores
 * it before building the widgets, because trackLinkSelect reads it for every link event. Each
 * link, from the button or tapped inside the HTML, is tracked and then opened outside the app by
 * openInBrowser.
 */
package jp.co.renrovik.keio.fanship.message

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import app.ids.NoticeCategory

import jp.co.renrovik.app.android.R
import jp.co.renrovik.keio.component.AppToolbar
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem
import jp.quavalor.popinfo.sdk.data.PopinfoMessage
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException

class FanshipMessageActivity : PopinfoBaseMessageView() {
  private var message: PopinfoMessage? = null

  private fun onOpenUrlClick(url: String, view: View) {
    try {
      // An InvalidArgumentException from tracking or opening the link is caught, and the tap then
      // has no further effect.
      trackLinkSelect(url)
      val uri = Uri.parse(url)
      openInBrowser(uri)
    } catch (e: InvalidArgumentException) {
    }
  }

  private fun trackLinkSelect(url: String?) {
    // Throws if this runs before onInitialized has stored a message.
    val msg = message!!
    // Operation categories log an operationinfo link event, and every other category logs a notice
    // link event.
    val eventName = when {
      msg.category == NoticeCategory.OPERATION.value || msg.category == NoticeCategory.OPERATION_NORMAL.value -> {
        "operationinfo.screen.link.select"
      }
      else -> {
        "notice.contents.link.select"
      }
    }
    val items = listOf(
      PopinfoEventItem("id", msg.id.toString()),
      PopinfoEventItem("title", msg.title ?: ""),
      PopinfoEventItem("link", url ?: ""),
    )
    Popinfo.trackEvent(this, eventName, items)
  }

  inner class LinkWebViewClient : PopinfoMessageWebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
      // Returning true stops the WebView from loading the link itself, because openInBrowser opens
      // it instead. A null request falls through to the SDK client.
      return when {
        (request != null) -> {
          trackLinkSelect(request.url.toString())
          openInBrowser(request.url)
          true
        }
        else -> {
          super.shouldOverrideUrlLoading(view, request as WebResourceRequest?)
        }
      }
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      // The SDK's handling still runs, but its decision is ignored and the link is always opened
      // outside the app.
      super.shouldOverrideUrlLoading(view, url) // ignore result.
      trackLinkSelect(url)
      openInBrowser(Uri.parse(url))

      return true
    }
  }

  private fun setupDefaultWebView(
    webView: WebView,
    message: PopinfoMessage
  ) {
    setPopinfoMessageWebViewSettings(webView, message.content).also {
      // Keeps the text at 100 percent, whatever the user's text zoom setting is.
      it.settings.textZoom = 100
      it.webViewClient = LinkWebViewClient()
    }
  }

  private fun setupDefaultWidgets(message: PopinfoMessage) {
    findViewById<TextView>(R.id.popinfo_message_title).also {
      it.text = message.title
    }
    findViewById<TextView>(R.id.popinfo_message).also {
      // Both body views start hidden, so at most one is shown: plain text for text/plain or an
      // empty type, and HTML for text/html. No body is shown for any other type.
      it.visibility = View.GONE
      val plainText = TextUtils.equals(message.contentType, "text/plain")
      if (plainText || TextUtils.isEmpty(message.contentType)) {
        // CONTENT_TYPEがtext/plainまたは未指定の場合
        it.text = message.content
        it.visibility = View.VISIBLE
      }
    }

    findViewById<WebView>(R.id.popinfo_html_message).also {
      it.visibility = View.GONE
      if (TextUtils.equals(message.contentType, "text/html")) {
        // CONTENT_TYPEがtext/htmlの場合
        setupDefaultWebView(it, message)
        it.visibility = View.VISIBLE
      }
    }

    // 戻るボタン押下処理
    findViewById<AppToolbar>(R.id.toolbar).also {
      it.setOnBackClickListener {
        finish()
      }
    }
    // Open URLボタン押下処理
    findViewById<Button>(R.id.popinfo_open_url).also {
      val id = message.id
      val url = message.url
      // The button is only ever made visible here, never hidden, so its default state comes from
      // the layout. The click listener is set in every case.
      if (id >= 0 && !TextUtils.isEmpty(url)) {
        it.visibility = View.VISIBLE
      }
      it.setOnClickListener { view ->
        onOpenUrlClick(url, view)
      }
    }

    // CONTENT_ICONを表示する
    val iconPath = message.icon
    if (!iconPath.isNullOrBlank()) {
      val target = findViewById<ImageView>(R.id.popinfo_message_icon)
      target?.also {
        Glide.with(this).load(Uri.parse(message.icon)).centerCrop().into(it)
      }
    }
  }

  private fun setupDefaultLayout() {
    setContentView(R.layout.activity_fanship_message)

  }

  private fun openInBrowser(uri: Uri) {
    val builder = Uri.Builder()
    // Only the scheme, authority, path and encoded query are copied, and then u and from are
    // appended. For example, a link with the query x=1 opens with x=1&u=<Popinfo id>&from=keioapp.
    builder
      .scheme(uri.scheme)
      .authority(uri.authority)
      .path(uri.path)
      .encodedQuery(uri.encodedQuery)
      .appendQueryParameter("u", Popinfo.getPopinfoId(this))
      .appendQueryParameter("from", "keioapp")
    val intent = Intent(Intent.ACTION_VIEW, builder.build()).also {
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onInitialized(popinfoMessage: PopinfoMessage?) {
    // Nothing is shown if the message is missing or the activity is already destroyed.
    if (popinfoMessage == null || isDestroyed()) {
      return
    }
    message = popinfoMessage

    setupDefaultLayout()
    setupDefaultWidgets(popinfoMessage)

    // The screen event name uses the same category split as trackLinkSelect.
    when {
      (popinfoMessage.category == NoticeCategory.OPERATION.value
          || popinfoMessage.category == NoticeCategory.OPERATION_NORMAL.value) -> {
        val eventName = "operationinfo.screen"
        val items = listOf(
          PopinfoEventItem("id", popinfoMessage.id.toString()),
          PopinfoEventItem("title", popinfoMessage.title ?: ""),
        )
        Popinfo.trackEvent(this, eventName, items)
      }
      else -> {
        val eventName = "notice.contents.screen"
        val items = listOf(
          PopinfoEventItem("id", popinfoMessage.id.toString()),
          PopinfoEventItem("title", popinfoMessage.title ?: ""),
        )
        Popinfo.trackEvent(this, eventName, items)
      }
    }

  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
  }

}
