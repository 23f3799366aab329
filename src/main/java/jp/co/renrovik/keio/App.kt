package jp.co.renrovik.keio

import base.BaseApplication
import com.google.firebase.messaging.FirebaseMessaging
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        // Hand the messaging token to Popinfo once it has been fetched successfully
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Popinfo.setToken(this@App, task.result)
            }
        }
        Popinfo.init(this)
        // Popups are turned off straight after init, on every application start.
        PopinfoSettingUtils.setPopupEnabled(this, false)
    }
}
