/*
 * Reads and writes two on/off flags in the SDK's preferences file; PopinfoFcmHandler reads them
 * afresh on every push, so a change applies from the next message on.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;

/**
 * The user's settings: popup (a message opens as it arrives) and information (messages are
 * notified). Both are on until set.
 */
public final class PopinfoSettingUtils {
  private static final String KEY_POPUP = "popup_enabled";
  private static final String KEY_INFORMATION = "information_enabled";

  private PopinfoSettingUtils() {}

  /**
   * apply writes to disk in the background, but the new value is readable at once from the same
   * preferences.
   */
  public static void setPopupEnabled(Context context, boolean enabled) {
    PopinfoIdentity.getPreferences(context).edit().putBoolean(KEY_POPUP, enabled).apply();
  }

  public static boolean isPopupEnabled(Context context) {
    return PopinfoIdentity.getPreferences(context).getBoolean(KEY_POPUP, true);
  }

  public static void setInformationEnabled(Context context, boolean enabled) {
    PopinfoIdentity.getPreferences(context).edit().putBoolean(KEY_INFORMATION, enabled).apply();
  }

  public static boolean isInformationEnabled(Context context) {
    return PopinfoIdentity.getPreferences(context).getBoolean(KEY_INFORMATION, true);
  }
}
