/*
 * Initializes Firebase before anything else in the app can use it, so subclasses must keep calling
 * super.onCreate.
 */
package base

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * The app's Application base: starts Firebase from the google-services values in res/values.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
