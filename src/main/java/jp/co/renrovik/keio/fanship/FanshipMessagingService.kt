/*
 * Passes each incoming push message and each refreshed messaging token from Firebase Cloud
 * Messaging to the Popinfo SDK, after the base class has handled them.
 */
package jp.co.renrovik.keio.fanship

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.quavalor.popinfo.sdk.Popinfo

class FanshipMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Popinfo.fcmMessageHandler(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Popinfo.setToken(this, token)
    }
}
