/*
 * Shows a list of notices on two tabs. It fetches messages for the selected tab's categories
 * through the Popinfo SDK and keeps those sent within the last 30 days on the first tab, or 90
 * days on any other tab. onInitialized builds the screen in a fixed order and then selects the
 * second tab. Tab changes, message updates and resumes all reload through loadMessages, which
 * swaps a newly filtered cursor into the existing adapter.
 */
package jp.co.renrovik.keio.fanship.list

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ListView

import com.google.android.material.tabs.TabLayout

import java.util.Calendar
import java.util.Date

import adapter.MessageAdapter

import app.ids.NoticeCategory

import jp.co.renrovik.app.android.R
import jp.co.renrovik.keio.component.AppToolbar
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseList
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem

class FanshipListActivity : PopinfoBaseList() {
  private var listView: ListView? = null
  private var tabLayout: TabLayout? = null
  /**
   * Holds the unfiltered SDK cursor. The adapter gets a separate copy from filterRecent, so this
   * one is closed here before each reload and on destroy.
   */
  private var messageCursor: Cursor? = null

  private fun onItemClick(
    parent: AdapterView<*>?,
    view: View?,
    position: Int,
    id: Long,
  ) {
    // The row id is the Popinfo message id, so it is used both to look up the message for tracking
    // and to open its detail screen.
    val message = PopinfoUtils.getPopinfoMessage(this, id)
    Popinfo.trackEvent(
      this, "notice.contents", listOf(
        PopinfoEventItem("id", message.id.toString()),
        PopinfoEventItem("title", message.title ?: ""),
      )
    )
    PopinfoUiUtils.showMessageView(this, id)
  }

  /**
   * Uses the getter that matches the stored type. A null field or any other type becomes a null
   * cell in the MatrixCursor.
   */
  private fun Cursor.readColumn(columnIndex: Int): Any? = when (getType(columnIndex)) {
    Cursor.FIELD_TYPE_INTEGER -> getLong(columnIndex)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(columnIndex)
    Cursor.FIELD_TYPE_STRING -> getString(columnIndex)
    Cursor.FIELD_TYPE_BLOB -> getBlob(columnIndex)
    else -> null
  }

  private fun Cursor.filterRecent(tabIndex: Int): Cursor {
    // An empty cursor is returned as it is rather than copied.
    if (this.count <= 0) {
      return this
    }
    val columnNames = columnNames
    val cursorFiltered = MatrixCursor(columnNames)
    val now = Date()
    val calendar = Calendar.getInstance()
    val duration = when (tabIndex) {
      0 -> 30
      else -> 90
    }

    // The sent column is read as epoch milliseconds. The cursor's current position is saved and
    // restored afterwards, so the caller's cursor is left where it was.
    val sentIdx = getColumnIndex("sent")
    val curPos = position
    this.moveToFirst()
    while (true) {
      val sentLong = getLong(sentIdx)
      calendar.time = Date(sentLong)
      calendar.add(Calendar.DATE, duration)
      // A message is kept while sent plus the duration is still in the future. On the first tab, a
      // message sent 20 days ago has a limit 10 days ahead and is kept; one sent 40 days ago
      // passed its limit 10 days ago and is dropped.
      val recent = now.before(calendar.time)
      when {
        recent -> {
          val values = columnNames.map { col -> readColumn(getColumnIndex(col)) }
          cursorFiltered.addRow(values)
        }
      }
      if (!moveToNext()) {
        break
      }
    }
    moveToPosition(curPos)
    return cursorFiltered
  }

  private fun loadMessages(tabIndex: Int) {
    val categories = when (tabIndex) {
      0 -> {
        // 運行情報
        Popinfo.trackEvent(this, "notice.operationinfo", null)
        listOf(NoticeCategory.OPERATION.value, NoticeCategory.OPERATION_NORMAL.value)
      }
      1 -> {
        Popinfo.trackEvent(this, "notice.information", null)
        listOf(NoticeCategory.COUPON.value, NoticeCategory.INFO.value, NoticeCategory.NEWS.value, "")
      }
      else -> {
        listOf(NoticeCategory.COUPON.value, NoticeCategory.INFO.value, NoticeCategory.NEWS.value, "")
      }
    }
    listView = getPopinfoListView()

    // The previous SDK cursor is closed before it is replaced. changeCursor then closes the
    // filtered cursor the adapter was holding.
    messageCursor?.close()
    messageCursor =
      PopinfoUtils.getPopinfoMessageCursor(this, categories.toTypedArray())
    (listView!!.adapter as CursorAdapter).changeCursor(messageCursor?.filterRecent(tabIndex))
  }

  private fun getPopinfoListView(): ListView {
    // Returns the cached view if there is one. Otherwise it looks up the platform list and empty
    // views by name without storing the result, so callers assign listView themselves.
    listView?.also { return it }
    val listView = findViewById<ListView>(resources.getIdentifier("list", "id", "android"))
      .also { lv ->
        // デフォルトのリストのEmptyViewを設定する
        lv.emptyView = findViewById(resources.getIdentifier("empty", "id", "android"))
      }

    return listView
  }

  private fun setupToolbarAndTabs() {
    // ツールバー, 戻るボタン押下処理, 設定ボタン押下処理
    findViewById<AppToolbar>(R.id.toolbar).also {
      it.setOnBackClickListener {
        finish()
      }
      it.setOnSettingClickListener {
        PopinfoUiUtils.showPopinfoSettings(this)
      }
    }
    // タブ, タブ選択処理
    findViewById<TabLayout>(R.id.tab_layout).also {
      it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
          loadMessages(tab?.position ?: 0)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
      })
    }.also {
      tabLayout = it
    }
  }

  private fun setupAdapter() {
    // リストアダプター
    val position = tabLayout?.selectedTabPosition ?: 0
    val categories = when (position) {
      0 -> {
        listOf(NoticeCategory.OPERATION.value, NoticeCategory.OPERATION_NORMAL.value)
      }
      1 -> {
        listOf(NoticeCategory.COUPON.value, NoticeCategory.INFO.value, NoticeCategory.NEWS.value, "")
      }
      else -> {
        listOf(NoticeCategory.COUPON.value, NoticeCategory.INFO.value, NoticeCategory.NEWS.value, "")
      }
    }
    messageCursor = PopinfoUtils.getPopinfoMessageCursor(this, categories.toTypedArray())
    val adapter = MessageAdapter(this, messageCursor?.filterRecent(position))
    listView!!.adapter = adapter

  }

  private fun setupDefaultWidgets() {
    listView = getPopinfoListView()
    // リスト項目がクリックされたときの処理
    listView!!.setOnItemClickListener { parent, view, position, id ->
      onItemClick(parent, view, position, id)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onDestroy() {
    super.onDestroy()
    messageCursor?.close()
  }

  override fun onInitialized(isInitialized: Boolean) {
    // Order matters: setupAdapter reads the tabLayout and listView set by the two calls before it.
    // loadMessages later casts the adapter created here to CursorAdapter.
    setContentView(R.layout.activity_fanship_list)
    setupToolbarAndTabs()
    setupDefaultWidgets()
    setupAdapter()
    // 通知バーを消さない場合はコメントアウト
    PopinfoUiUtils.clearNotification(this)

    Popinfo.trackEvent(this, "notice.screen", null)
    // 2番目のタブを選択する
    tabLayout?.getTabAt(1)?.select()
  }

  override fun onMessageUpdated() {
    loadMessages(tabLayout?.selectedTabPosition ?: 0)
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // listView is still null before onInitialized, so a resume that comes before setup skips the
    // reload.
    if (listView != null) {
      // 画面復帰時にリストを更新する
      loadMessages(tabLayout?.selectedTabPosition ?: 0)
    }
  }

}
