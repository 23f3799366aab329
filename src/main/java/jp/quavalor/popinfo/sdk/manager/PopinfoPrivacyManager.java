/*
 * Changes the privacy status through the server first and keeps it locally only once the server
 * answers, so PopinfoEventTracker follows what the server took.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;

public final class PopinfoPrivacyManager {

  private PopinfoPrivacyManager() {}

  /** Sends the status to the Popinfo server and keeps it when the server takes it; the callback gets whether it did. */
  public static void setPrivacyControlStatus(Context context, PopinfoPrivacyControlStatus status,
      PopinfoAsyncCallback<Boolean> callback) {
    PopinfoManager.EXECUTOR.execute(() -> {
      boolean taken = PopinfoManager.request(context, "privacy",
          PopinfoManager.form(context).appendQueryParameter("status", status.name())) != null;
      if (taken) {
        PopinfoIdentity.getPreferences(context).edit()
            .putString(PopinfoIdentity.KEY_PRIVACY_CONTROL_STATUS, status.name()).apply();
      }
      // The callback runs on the main thread for both outcomes.
      new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(taken));
    });
  }
}
