/*
 * Drives the real screens with no assertions, so only a crash fails it; its output is one line per
 * list row and three lines of the opened page.
 */
package jp.co.renrovik.keio

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import jp.co.renrovik.app.android.R
import jp.co.renrovik.keio.fanship.list.FanshipListActivity
import jp.co.renrovik.keio.fanship.message.FanshipMessageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PopinfoServer

/**
 * The README's start: Robolectric as Android creates App, the server stand-in runs, two pushes arrive
 * as FCM delivers them; prints the list and the tapped message's page. The test command skips it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun text(view: Any?) = (view as TextView).text

    @Test
    fun start() {
        val server = PopinfoServer(8765)
        val list = Robolectric.buildActivity(FanshipListActivity::class.java).setup().get()
        // Sent two days ago and today; the second has the coupon category and a URL.
        push(2, "popinfo_id" to "1", "popinfo_title" to "ダイヤ改正のお知らせ", "popinfo_content" to "3月に改正します。")
        push(0, "popinfo_id" to "2", "popinfo_title" to "クーポン配布中", "popinfo_category" to "coupon",
            "popinfo_content" to "駅ナカで使えます。", "popinfo_url" to "https://example.com/coupon")
        // Runs the broadcasts the pushes posted to the main thread, so the open list hears of both
        // messages before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val listView = list.findViewById<ListView>(android.R.id.list)
        for (row in 0 until listView.count) {
            val view = listView.adapter.getView(row, null, listView)
            // Each line prints the row's date, then its title.
            println("${text(view.findViewById(android.R.id.text2))}  ${text(view.findViewById(android.R.id.text1))}")
        }
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0))
        // Robolectric records the Activity the tap started instead of launching it, so the page is
        // built from that recorded intent.
        val page = Robolectric.buildActivity(FanshipMessageActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        for (id in listOf(R.id.popinfo_message_title, R.id.popinfo_message, R.id.popinfo_open_url)) {
            println("> ${text(page.findViewById(id))}")
        }
        server.stop()
    }
}
