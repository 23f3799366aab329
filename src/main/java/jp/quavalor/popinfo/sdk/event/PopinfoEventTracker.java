/*
 * Validates an analytics event, checks the stored privacy status, builds the event's form on the
 * caller's thread, and queues the POST on PopinfoManager's single request thread.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;
import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;

public final class PopinfoEventTracker {

  private PopinfoEventTracker() {}

  /**
   * Without unsafe, an empty type only returns false.
   */
  public static boolean trackEvent(Context context, String type, List<PopinfoEventItem> params) {
    return trackEvent(context, type, params, false);
  }

  /**
   * Sends the event (its type, and each item as items[key]) to the Popinfo server, off the main
   * thread, and answers whether it was taken: not when its type is empty (unsafe: thrown instead)
   * or when privacy control denies it.
   */
  public static boolean trackEvent(Context context, String type, List<PopinfoEventItem> params, boolean unsafe) {
    if (TextUtils.isEmpty(type)) {
      if (unsafe) {
        throw new InvalidArgumentException("event type is empty");
      }
      return false;
    }
    // Checked before any form is built, so a denied device sends nothing.
    if (PopinfoIdentity.getPrivacyControlStatus(context) != PopinfoPrivacyControlStatus.ALLOW) {
      return false;
    }
    // Uri.Builder percent-encodes each field, e.g. type notice.contents with item id=2 becomes
    // popinfo_id=<id>&type=notice.contents&items%5Bid%5D=2.
    Uri.Builder form = PopinfoManager.form(context).appendQueryParameter("type", type);
    // A null params list sends the type alone.
    if (params != null) {
      for (PopinfoEventItem item : params) {
        form.appendQueryParameter("items[" + item.key + "]", item.value);
      }
    }
    // true means only that the request was queued; the server's answer is not looked at.
    PopinfoManager.EXECUTOR.execute(() -> PopinfoManager.request(context, "event", form));
    return true;
  }
}
