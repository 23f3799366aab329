/*
 * Static facade over the SDK that keeps no state of its own. Apart from init and the two version
 * getters, every public method ends in exactly one internal call and returns that call's result
 * unchanged. PopinfoManager covers start, token registration, opt-in prompts and user ID, and
 * PopinfoIdentity reads the Popinfo ID, token and privacy status. PopinfoEventTracker, the shared
 * PopinfoBroadcastManager instance, PopinfoPrivacyManager and PopinfoFcmHandler handle events,
 * local broadcast receivers, privacy updates and FCM messages. The version getters return fixed
 * values.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.quavalor.popinfo.sdk.broadcast.PopinfoBroadcastManager;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.PopinfoEventTracker;
import jp.quavalor.popinfo.sdk.fcm.PopinfoFcmHandler;
import jp.quavalor.popinfo.sdk.manager.PopinfoInitializer;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoPrivacyManager;

public final class Popinfo {

  /**
   * Private constructor: the class offers only static methods and is never instantiated.
   */
  private Popinfo() {}

  // region - SDK Lifecycle -

  /**
   * SDKを初期化します。
   */
  public static void init(Application app) {
    // PopinfoManager is initialized before PopinfoInitializer, both with the same Application.
    PopinfoManager.init(app);
    PopinfoInitializer.init(app);
  }

  /**
   * SDKを開始します。
   */
  public static void start(Context context) {
    // Equivalent to start(context, false), so background is off unless the two-argument form is
    // used.
    start(context, false);
  }

  /**
   * SDKを開始します。
   */
  public static void start(Context context, boolean background) {
    PopinfoManager.start(context, background);
  }

  // endregion

  // region - Token Management -

  /**
   * トークンを登録します。
   */
  public static void setToken(Context context, String token) {
    PopinfoManager.setToken(context, token);
  }

  /**
   * Popinfo IDを取得します。
   */
  public static String getPopinfoId(Context context) {
    return PopinfoIdentity.getPopinfoId(context);
  }

  /**
   * トークンを取得します。
   */
  public static String getToken(Context context) {
    return PopinfoIdentity.getToken(context);
  }

  // endregion

  // region - Optin -

  /**
   * 指定されたアクティビティでお知らせのオプトインを開始します。
   */
  public static void startInformationOptin(Activity context) {
    PopinfoManager.startInformationOptin(context);
  }

  /**
   * 指定されたアクティビティで位置情報のオプトインを開始します。
   */
  public static void startLocationOptin(Activity context) {
    PopinfoManager.startLocationOptin(context);
  }

  /**
   * 指定されたアクティビティでPush通知のオプトインを開始します。
   */
  public static void startPushOptin(Activity context) {
    PopinfoManager.startPushOptin(context);
  }

  // endregion

  // region - Event Tracking -

  /**
   * イベントをトラッキングします。
   */
  public static boolean trackEvent(Context context, String type, List<PopinfoEventItem> params) {
    return PopinfoEventTracker.trackEvent(context, type, params);
  }

  /**
   * イベントをトラッキングします。trackEventのUnsafe版です。
   */
  public static boolean trackEventUnsafe(Context context, String type, List<PopinfoEventItem> params) {
    // Same tracker call as trackEvent, plus an extra true argument; what that flag changes is
    // decided inside PopinfoEventTracker.
    return PopinfoEventTracker.trackEvent(context, type, params, true);
  }

  // endregion

  // region - User Configuration -

  /**
   * ユーザIDを取得します。
   */
  public static String getUserId(Context context) {
    return PopinfoManager.getUserId(context);
  }

  // endregion

  // region - Broadcast Receiver -

  /**
   * ローカルBroadcastを受け取るレシーバを登録します。
   */
  public static void registerReceiver(Context context, PopinfoLocalBroadcastReceiver target) {
    PopinfoBroadcastManager.getInstance().registerReceiver(context, target);
  }

  /**
   * 登録したレシーバを解除します。
   */
  public static void unregisterReceiver(Context context) {
    // Takes only the context and no receiver argument; registration and removal both go through
    // the same getInstance() object.
    PopinfoBroadcastManager.getInstance().unregisterReceiver(context);
  }
  // endregion

  // region - Privacy Control -

  /**
   * ユーザ情報のprivacy制御を取得します。
   */
  public static PopinfoPrivacyControlStatus getPrivacyControlStatus(Context context) {
    return PopinfoIdentity.getPrivacyControlStatus(context);
  }

  /**
   * ユーザ情報のprivacy制御を設定します。結果はcallbackで通知されます。
   */
  public static void setPrivacyControlStatus(Context context, PopinfoPrivacyControlStatus status, PopinfoAsyncCallback<Boolean> callback) {
    PopinfoPrivacyManager.setPrivacyControlStatus(context, status, callback);
  }

  // endregion

  // region - FCM Message Support -

  /**
   * FCMのメッセージを受け取った際に呼び出してください。
   *
   * @param message アプリに届いた通知
   */
  public static void fcmMessageHandler(Context context, RemoteMessage message) {
    // Hands the whole RemoteMessage and context to PopinfoFcmHandler.handleMessage without any
    // filtering here.
    PopinfoFcmHandler.handleMessage(context, message);
  }
  // endregion

  // region - Version Information -

  /**
   * SDKのバージョン名を表します。
   */
  public static String getVersionName() {
    // Formats the fixed parts 10, 1 and 0 as "10.1.0".
    return String.format("%d.%d.%d",
        10,
        1,
        0);
  }

  /**
   * SDKのバージョンコードを表します。
   */
  public static int getVersionCode() {
    // Hard-coded separately from getVersionName; changing one does not update the other.
    return 1010;
  }

  // endregion
}
