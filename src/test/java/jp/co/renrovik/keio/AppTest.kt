/*
 * Robolectric tests of the app with the SDK: pushes go to the app's messaging service as FCM would
 * deliver them, and pages are built from the intents the app starts. The server object records the
 * events the SDK posts, checked by tracked, and work the SDK runs off the main thread is waited on
 * with await.
 */
package jp.co.renrovik.keio

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import jp.co.renrovik.app.android.R
import jp.co.renrovik.keio.component.AppToolbar
import jp.co.renrovik.keio.fanship.FanshipMessagingService
import jp.co.renrovik.keio.fanship.list.FanshipListActivity
import jp.co.renrovik.keio.fanship.message.FanshipMessageActivity
import jp.co.renrovik.keio.fanship.message.InAppMessageActivity
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.PopinfoServer

/** Runs the main looper until the condition holds: for what the SDK does off the main thread. */
fun await(condition: () -> Boolean) {
    // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails.
    repeat(500) {
        if (condition()) return
        Thread.sleep(10)
        // Idling the main looper runs callbacks that background work has posted, such as
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(condition())
}

/** Delivers a push to the app's messaging service as FCM does: data keys, and its sent time. */
fun push(daysAgo: Int, vararg data: Pair<String, String>) {
    // google.sent_time is the field RemoteMessage reads its sent time from; e.g. daysAgo 2 sets it
    // 172,800,000 ms before now.
    val bundle = Bundle().apply { putLong("google.sent_time", System.currentTimeMillis() - daysAgo * 86_400_000L) }
    data.forEach { (key, value) -> bundle.putString(key, value) }
    // A new service is set up for every push.
    Robolectric.setupService(FanshipMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = PopinfoServer(8765)
    /**
     * Held so stop can pause a list that a test left open.
     */
    private var list: ActivityController<FanshipListActivity>? = null

    @After
    fun stop() {
        list?.pause() // so that no later test's broadcast reaches this list
        server.stop()
    }

    /**
     * True once the server has seen an event of that type whose items[id] field is the message id.
     */
    private fun tracked(type: String, id: String) = server.events.any { it["type"] == type && it["items[id]"] == id }

    private fun open(page: Class<out Activity>, intent: Intent): Activity {
        // The intent must resolve through the manifest to that Activity before the page is built
        // from it.
        assertEquals(page.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    private fun openUrl(page: Activity) = shadowOf(page).nextStartedActivity.data

    @Test
    fun appStartsPopinfoWithPopupsOffAndNoTokenWithoutAnFcmServer() {
        // Checks that starting App alone made the popinfo id and turned popups off.
        assertNotNull(Popinfo.getPopinfoId(app))
        assertFalse(PopinfoSettingUtils.isPopupEnabled(app))
        val token = FirebaseMessaging.getInstance().token
        await { token.isComplete }
        // With no FCM server reachable the token task fails, so no token is stored.
        assertFalse(token.isSuccessful)
        assertNull(Popinfo.getToken(app))
    }

    @Test
    fun listShowsEachTabsRecentMessagesReloadsAndOpensATappedOne() {
        val list = Robolectric.buildActivity(FanshipListActivity::class.java).setup().also { list = it }
        val page = list.get()
        val listView = page.findViewById<ListView>(android.R.id.list)
        assertEquals("お知らせ", page.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(android.R.id.empty).visibility)
        // Paused, the list is unregistered, so the next push sends it no update; after resuming it
        // must show the message anyway.
        list.pause()
        push(1, "popinfo_id" to "1", "popinfo_title" to "no url, icon or category")
        list.resume()
        assertEquals(1, listView.count)
        push(10, "popinfo_id" to "2", "popinfo_category" to "operation")
        push(40, "popinfo_id" to "3", "popinfo_category" to "operation_normal")
        push(80, "popinfo_id" to "4", "popinfo_category" to "news")
        // Delivers the broadcasts for the three pushes to the resumed list.
        shadowOf(Looper.getMainLooper()).idle()
        // The opening tab shows the 80-day-old news message second.
        assertEquals(4L, listView.getItemIdAtPosition(1))
        // Reads the private cursor by reflection to check that switching tabs closes the one shown
        // before.
        val source = FanshipListActivity::class.java.getDeclaredField("messageCursor").apply { isAccessible = true }
        val shown = source.get(page) as Cursor
        page.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        assertTrue(shown.isClosed)
        assertEquals(1, listView.count)
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0))
        open(FanshipMessageActivity::class.java, shadowOf(page).nextStartedActivity)
        // Message 2, the operation push, is the one the first tab showed, and opening it tracks
        // that event.
        await { tracked("notice.contents", "2") }
        // The right toolbar button opens a dialog and the left one closes the list.
        page.findViewById<View>(R.id.toolbar_right).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        page.findViewById<View>(R.id.toolbar_left).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun messagePageShowsTextAndIconAndOpensItsUrlWithPopinfoIdTracked() {
        push(0, "popinfo_id" to "9", "popinfo_title" to "運休", "popinfo_content" to "本文", "popinfo_category" to "operation",
            "popinfo_url" to "https://example.com/a?x=1%263#top", "popinfo_icon" to "https://example.com/i.png")
        val page = open(FanshipMessageActivity::class.java, PopinfoUiUtils.getMessageViewIntent(app, 9))
        assertEquals("運休", page.findViewById<TextView>(R.id.popinfo_message_title).text.toString())
        assertEquals("本文", page.findViewById<TextView>(R.id.popinfo_message).text.toString())
        // A Glide target tag on the icon view shows its image load was started.
        assertNotNull(page.findViewById<View>(R.id.popinfo_message_icon).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        page.findViewById<View>(R.id.popinfo_open_url).performClick()
        // The opened address keeps the query's %26 escape, gains u with the popinfo id and a from
        // field, and drops the fragment.
        assertEquals(Uri.parse("https://example.com/a?x=1%263&u=${Popinfo.getPopinfoId(app)}&from=keioapp"), openUrl(page))
        await { tracked("operationinfo.screen", "9") && tracked("operationinfo.screen.link.select", "9") }
        page.findViewById<View>(R.id.toolbar_left).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun htmlMessageShowsInAWebViewWhoseLinksOpenInTheBrowser() {
        push(0, "popinfo_id" to "6", "popinfo_content" to "<b>html</b>", "popinfo_content_type" to "text/html")
        val page = open(FanshipMessageActivity::class.java, PopinfoUiUtils.getMessageViewIntent(app, 6))
        val web = page.findViewById<WebView>(R.id.popinfo_html_message)
        // A text/html content type hides the text view and shows the WebView.
        assertEquals(View.GONE, page.findViewById<View>(R.id.popinfo_message).visibility)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("<b>html</b>", shadowOf(web).lastLoadDataWithBaseURL.data)
        // Calling the client directly acts as a link tap, which opens outside with the same added
        // fields.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.com/b")
        assertEquals(Uri.parse("https://example.com/b?u=${Popinfo.getPopinfoId(app)}&from=keioapp"), openUrl(page))
    }

    @Test
    fun inAppPushShowsItsHtmlFullScreenAndATappedLinkOpensOutsideAndCloses() {
        push(0, "popinfo_inapp_html" to "<b>in-app</b>")
        // The handler started the page from the application context, so Robolectric records it on
        // the app.
        val page = open(InAppMessageActivity::class.java, shadowOf(app).nextStartedActivity)
        // The WebView is the first child of the content view's first child.
        val web = (page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        assertEquals("<b>in-app</b>", shadowOf(web).lastLoadDataWithBaseURL.data)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.com/c")
        assertEquals(Uri.parse("https://example.com/c"), openUrl(page))
        // Leaving for a link also finishes the in-app page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun toolbarAttributesPickEachSlotsItemAndItsButtonsFire() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // With group 1 given for all three slots, left and right end up visible and the center
        // gone.
        val toolbar = AppToolbar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.centerGroup, "1")
            .addAttribute(R.attr.leftGroup, "1").addAttribute(R.attr.rightGroup, "1").build())
        var fired = 0
        toolbar.setOnBackClickListener { fired += 1 }
        toolbar.setOnSettingClickListener { fired += 10 }
        toolbar.findViewById<View>(R.id.toolbar_left).performClick()
        toolbar.findViewById<View>(R.id.toolbar_right).performClick()
        // 1 plus 10 shows each listener fired exactly once.
        assertEquals(11, fired)
        val slots = listOf(R.id.toolbar_left, R.id.toolbar_center, R.id.toolbar_right).map { toolbar.findViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), slots)
    }
}
