/*
 * Builds the intent that opens one stored message, shows a settings dialog bound to
 * PopinfoSettingUtils, and removes the notifications PopinfoFcmHandler posted. The intents carry
 * only an action and this app's package, so the app's manifest decides which Activity answers.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

/**
 * The SDK's screens: the app's message page, the settings, and the SDK's notifications.
 */
public final class PopinfoUiUtils {
  /** Declared in the app's manifest by the Activity that shows one message. */
  public static final String ACTION_MESSAGE_VIEW = "jp.quavalor.popinfo.sdk.MESSAGE_VIEW";
  /** Declared in the app's manifest by the Activity that shows an in-app message. */
  public static final String ACTION_INAPP_MESSAGE_VIEW = "jp.quavalor.popinfo.sdk.INAPP_MESSAGE_VIEW";
  public static final String EXTRA_MESSAGE_ID = "popinfo_message_id";
  public static final String EXTRA_INAPP_HTML = "popinfo_inapp_html";
  /**
   * PopinfoFcmHandler posts every notification under this tag, numbered by message id, which is
   * how clearNotification tells them apart.
   */
  public static final String NOTIFICATION_TAG = "popinfo";

  private PopinfoUiUtils() {}

  public static Intent getMessageViewIntent(Context context, long id) {
    // setPackage keeps the intent from resolving to another app's Activity that declares the same
    // action.
    return new Intent(ACTION_MESSAGE_VIEW).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE_ID, id);
  }

  public static void showMessageView(Activity activity, long id) {
    activity.startActivity(getMessageViewIntent(activity, id));
  }

  /** Shows the popup and information settings; a change is kept at once. */
  public static void showPopinfoSettings(Activity activity) {
    // Index 0 is the popup flag and index 1 the information flag, the same order as the item
    // labels, so which picks the setting.
    boolean[] checked = {
        PopinfoSettingUtils.isPopupEnabled(activity), PopinfoSettingUtils.isInformationEnabled(activity)};
    new AlertDialog.Builder(activity)
        .setTitle("設定")
        .setMultiChoiceItems(new String[] {"受信時にお知らせを開く", "お知らせを通知する"}, checked,
            (dialog, which, isChecked) -> {
              if (which == 0) {
                PopinfoSettingUtils.setPopupEnabled(activity, isChecked);
              } else {
                PopinfoSettingUtils.setInformationEnabled(activity, isChecked);
              }
            })
        .setPositiveButton("閉じる", null)
        .show();
  }

  public static void clearNotification(Context context) {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // Only this app's active notifications are listed, and only those with the SDK's tag are
    // cancelled, leaving the app's own in place.
    for (StatusBarNotification notification : manager.getActiveNotifications()) {
      if (NOTIFICATION_TAG.equals(notification.getTag())) {
        manager.cancel(notification.getTag(), notification.getId());
      }
    }
  }
}
