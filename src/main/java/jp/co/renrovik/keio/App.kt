package jp.co.renrovik.keio

import base.BaseApplication
import com.google.firebase.messaging.FirebaseMessaging
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        // Hand the messaging token to Popinfo once it has been fetched successfully
        FirebaseMessaging.l().o().c { task ->
            if (task.p()) {
                Popinfo.setToken(this@App, task.l() as String)
            }
        }
        Popinfo.init(this)
        // Popups are turned off straight after init, on every application start.
        PopinfoSettingUtils.setPopupEnabled(this, false)
    }
}
