/*
 * Turns one FCM data push into what the app sees. An in-app push opens its HTML page and nothing
 * else; a message push is stored, then notified if enabled, then broadcast, then opened if
 * enabled. Storing comes first so every later step finds the row.
 */
package jp.quavalor.popinfo.sdk.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.broadcast.PopinfoBroadcastManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoInitializer;

/**
 * Takes the SDK's pushes. A message's data keys are KEY_PREFIX and its column in the message store
 * (popinfo_id, popinfo_title, popinfo_content, popinfo_content_type, popinfo_url, popinfo_icon,
 * popinfo_category); an in-app message carries its HTML under popinfo_inapp_html.
 */
public final class PopinfoFcmHandler {
  public static final String KEY_PREFIX = "popinfo_";
  private static final String[] COLUMNS = {"title", "content", "content_type", "url", "icon", "category"};

  private PopinfoFcmHandler() {}

  public static void handleMessage(Context context, RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();
    String html = data.get(PopinfoUiUtils.EXTRA_INAPP_HTML);
    // The in-app key wins: a push carrying it is never stored, notified or broadcast.
    if (html != null) {
      context.startActivity(new Intent(PopinfoUiUtils.ACTION_INAPP_MESSAGE_VIEW).setPackage(context.getPackageName())
          .putExtra(PopinfoUiUtils.EXTRA_INAPP_HTML, html).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      return;
    }
    String id = data.get(KEY_PREFIX + "id");
    if (id == null) {
      return;
    }
    // A non-numeric id throws NumberFormatException out of handleMessage before anything is
    // stored.
    long messageId = Long.parseLong(id);
    ContentValues values = new ContentValues();
    values.put("_id", messageId);
    for (String column : COLUMNS) {
      // A key missing from the push stores NULL, e.g. a push with no category gets a null
      // category, which the list's "" filter matches.
      values.put(column, data.get(KEY_PREFIX + column));
    }
    values.put("sent", remoteMessage.getSentTime());
    // Replacing on a repeated id overwrites the earlier row instead of failing, so a resent push
    // updates its message.
    PopinfoUtils.getDatabase(context).insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    Intent view = PopinfoUiUtils.getMessageViewIntent(context, messageId);
    if (PopinfoSettingUtils.isInformationEnabled(context)) {
      Notification notification = new Notification.Builder(context, PopinfoInitializer.CHANNEL_ID)
          .setSmallIcon(android.R.drawable.stat_notify_chat)
          .setContentTitle(values.getAsString("title"))
          .setContentText(values.getAsString("content"))
          .setAutoCancel(true)
          .setContentIntent(PendingIntent.getActivity(context, (int) messageId, view,
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
          .build();
      context.getSystemService(NotificationManager.class)
          .notify(PopinfoUiUtils.NOTIFICATION_TAG, (int) messageId, notification);
    }
    PopinfoBroadcastManager.getInstance().sendBroadcast(
        new Intent(PopinfoBroadcastManager.ACTION_MESSAGE_RECEIVED).putExtra(PopinfoUiUtils.EXTRA_MESSAGE_ID, messageId));
    if (PopinfoSettingUtils.isPopupEnabled(context)) {
      // NEW_TASK is set because the context may be a service rather than an Activity.
      context.startActivity(view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
