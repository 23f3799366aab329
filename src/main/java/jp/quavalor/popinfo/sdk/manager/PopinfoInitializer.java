/*
 * Prepares a device once per install: stores a random popinfo id, whose presence isInitialized
 * reports, and creates the channel PopinfoFcmHandler posts to.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;

public final class PopinfoInitializer {
  public static final String CHANNEL_ID = "popinfo";

  private PopinfoInitializer() {}

  /** Makes this device's popinfo id once and keeps it, and creates the SDK's notification channel. */
  public static void init(Application app) {
    // An existing id is kept, so calling init on every start leaves the device's identity
    // unchanged.
    if (PopinfoIdentity.getPopinfoId(app) == null) {
      PopinfoIdentity.getPreferences(app).edit()
          .putString(PopinfoIdentity.KEY_POPINFO_ID, UUID.randomUUID().toString()).apply();
    }
    // Creating the channel again with the same id does not add a second one.
    app.getSystemService(NotificationManager.class).createNotificationChannel(
        new NotificationChannel(CHANNEL_ID, "お知らせ", NotificationManager.IMPORTANCE_DEFAULT));
  }

  public static boolean isInitialized(Context context) {
    return PopinfoIdentity.getPopinfoId(context) != null;
  }
}
