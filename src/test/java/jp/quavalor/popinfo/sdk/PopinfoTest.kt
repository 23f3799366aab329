/*
 * Robolectric tests that call the SDK's public methods and check the results both in app state and
 * on a PopinfoServer on loopback port 8765. JUnit builds a fresh instance for each test, so each
 * test gets its own server and received list, and @After stops the server to free the port.
 * Network effects are checked by polling the server's maps with await. Pushes, dialogs and
 * broadcasts run on the main looper and are checked after idle().
 */
package jp.quavalor.popinfo.sdk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import androidx.work.Data
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import jp.co.renrovik.keio.await
import jp.co.renrovik.keio.fanship.FanshipMessagingService
import jp.co.renrovik.keio.push
import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus.ALLOW
import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus.DENY
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.PopinfoServer

@RunWith(RobolectricTestRunner::class)
class PopinfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val received = mutableListOf<Intent>()
    /**
     * A var so that the privacy test can replace a server it stopped, which leaves a live one for
     * stop() after the test.
     */
    private var server = PopinfoServer(8765)

    @After
    fun stop() = server.stop()

    /**
     * Runs every task queued on the main looper, so that dialog clicks and pushed messages finish
     * their work before the assertions read state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * start registers asynchronously, and the stored user id is what shows that the server's
     * answer was taken.
     */
    private fun register() {
        Popinfo.start(app)
        await { Popinfo.getUserId(app) != null }
    }

    /**
     * Turns the callback into a return value: taken stays null until the callback runs, so after
     * await it holds the accepted flag, for example false when the server answers 403 for an
     * unregistered id.
     */
    private fun setPrivacy(status: PopinfoPrivacyControlStatus): Boolean {
        var taken: Boolean? = null
        Popinfo.setPrivacyControlStatus(app, status) { taken = it }
        await { taken != null }
        return taken!!
    }

    @Test
    fun initKeepsOnePopinfoIdAndStartRegistersItForAUserId() {
        // The id is read before init, so the equality below shows that init keeps an existing id
        // rather than replacing it.
        val popinfoId = Popinfo.getPopinfoId(app)
        Popinfo.init(app)
        assertEquals(popinfoId, Popinfo.getPopinfoId(app))
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("popinfo"))
        register()
        // The server makes a random user id on first registration, keyed by popinfo id, so
        // equality shows that the SDK stored the server's answer.
        assertEquals(server.userIds[popinfoId], Popinfo.getUserId(app))
    }

    @Test
    fun tokenFromFcmIsKeptAndRegisteredAgainOnceStarted() {
        // The token arrives before start, so it has to be kept locally and sent with the later
        // registration.
        Robolectric.setupService(FanshipMessagingService::class.java).onNewToken("first")
        assertEquals("first", Popinfo.getToken(app))
        register()
        assertEquals("first", server.tokens[Popinfo.getPopinfoId(app)])
        Popinfo.setToken(app, "second")
        await { server.tokens[Popinfo.getPopinfoId(app)] == "second" }
    }

    @Test
    fun optinsAskOnTheActivityAndKeepTheInformationAnswer() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // NEGATIVE comes first, then POSITIVE, so the setting is seen to turn off and then back
        // on.
        for (answer in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            Popinfo.startInformationOptin(activity)
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick()
            idle()
            assertEquals(answer == AlertDialog.BUTTON_POSITIVE, PopinfoSettingUtils.isInformationEnabled(app))
        }
        Popinfo.startPushOptin(activity)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        Popinfo.startLocationOptin(activity)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun validEventsGoToTheServerAndInvalidOnesAreRefused() {
        assertTrue(Popinfo.trackEvent(app, "a", listOf(PopinfoEventItem("id", "1"))))
        assertTrue(Popinfo.trackEventUnsafe(app, "b", null))
        await { server.events.size == 2 }
        // The server keeps the decoded form, so an item with key id appears as the field
        // items[id]; index 0 relies on event a arriving before event b.
        assertEquals("1", server.events[0]["items[id]"])
        assertEquals(Popinfo.getPopinfoId(app), server.events[1]["popinfo_id"])
        // An empty type makes the call return false, while a null type in the unsafe call throws
        // instead.
        assertFalse(Popinfo.trackEvent(app, "", null))
        assertThrows(InvalidArgumentException::class.java) { Popinfo.trackEventUnsafe(app, null, null) }
    }

    @Test
    fun privacyStatusTakenByTheServerIsKeptAndForbidsEvents() {
        register()
        // Registration comes first because the server refuses privacy changes for an unknown id.
        assertTrue(setPrivacy(DENY))
        assertEquals(DENY, Popinfo.getPrivacyControlStatus(app))
        assertEquals("DENY", server.privacy[Popinfo.getPopinfoId(app)])
        assertFalse(Popinfo.trackEvent(app, "a", null))
    }

    @Test
    fun privacyStatusRefusedOrNotSentKeepsTheOldOne() {
        assertFalse(setPrivacy(DENY)) // not registered
        server.stop()
        assertFalse(setPrivacy(DENY)) // no server
        // Both failed calls leave the default ALLOW in place.
        assertEquals(ALLOW, Popinfo.getPrivacyControlStatus(app))
        server = PopinfoServer(8765)
    }

    @Test
    fun pushedMessageIsStoredNotifiedAndBroadcastToRegisteredReceiversButNotOpenedWithPopupsOff() {
        Popinfo.registerReceiver(app) { _, intent -> received.add(intent) }
        push(0, "popinfo_id" to "3", "popinfo_title" to "お知らせ")
        idle()
        // Unregistering before the second push is why received holds a single intent, the one for
        // message 3.
        Popinfo.unregisterReceiver(app)
        push(0, "popinfo_id" to "4")
        idle()
        assertEquals("お知らせ", PopinfoUtils.getPopinfoMessage(app, 3).title)
        assertEquals("お知らせ", notifications.getNotification("popinfo", 3).extras.getString("android.title"))
        assertEquals(3L, received.single().getLongExtra(PopinfoUiUtils.EXTRA_MESSAGE_ID, 0))
        // Popups are off by default, so no activity is started for the message.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun pushedMessageOpensWithPopupsOnAndIsNotNotifiedWithInformationOff() {
        PopinfoSettingUtils.setPopupEnabled(app, true)
        PopinfoSettingUtils.setInformationEnabled(app, false)
        // A push without popinfo_id yields no message: the cursor later counts one row.
        push(0, "other" to "no message")
        push(0, "popinfo_id" to "4")
        assertEquals(0, notifications.size())
        assertEquals(4L, shadowOf(app).nextStartedActivity.getLongExtra(PopinfoUiUtils.EXTRA_MESSAGE_ID, 0))
        // nextStartedActivity consumes the started intent, so null here shows that only one
        // activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, PopinfoUtils.getPopinfoMessageCursor(app, arrayOf("")).count)
    }

    @Test
    fun settingsScreenChangesPopupAndInformationAndNotificationsClear() {
        // Pushed while information is on by default, so one notification exists for
        // clearNotification to remove.
        push(0, "popinfo_id" to "5")
        PopinfoUiUtils.showPopinfoSettings(Robolectric.setupActivity(Activity::class.java))
        idle()
        val items = ShadowAlertDialog.getLatestAlertDialog().listView
        // Clicks rows 0 and 1, which the assertions show toggle popup from off to on and
        // information from on to off.
        for (position in 0..1) items.performItemClick(items.getChildAt(position), position, 0)
        assertTrue(PopinfoSettingUtils.isPopupEnabled(app))
        assertFalse(PopinfoSettingUtils.isInformationEnabled(app))
        assertEquals(1, notifications.size())
        PopinfoUiUtils.clearNotification(app)
        assertEquals(0, notifications.size())
    }

    @Test
    fun workManagerRunsTheWorkerWhoseTypedInputReachesTheReceivers() {
        Popinfo.registerReceiver(app) { _, intent -> received.add(intent) }
        val input = Data.Builder().putString(PopinfoWorker.EXTRA_ACTION, "scan").putLong("time", 42L)
            .putBoolean("location_received", true).putInt(BluetoothAdapter.EXTRA_STATE, 12).build()
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName).build())
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(PopinfoWorker::class.java).setInputData(input).build())
        await { received.isNotEmpty() }
        val intent = received.single()
        assertEquals("scan", intent.action)
        // The typed getters show that each Data type survives: getLongExtra gives 42 only if the
        // extra was stored as a long.
        assertEquals(42L, intent.getLongExtra("time", 0))
        assertTrue(intent.getBooleanExtra("location_received", false))
        assertEquals(12, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0))
    }

    @Test
    fun versionIs10_1_0() {
        assertEquals("10.1.0", Popinfo.getVersionName())
        assertEquals(1010, Popinfo.getVersionCode())
    }
}
