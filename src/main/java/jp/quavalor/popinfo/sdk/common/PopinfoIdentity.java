/*
 * One preferences file named popinfo holds the device id, push token, user id, privacy status and
 * the settings flags; each getter reads it afresh. Absent values read as null, and the privacy
 * status as ALLOW.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;

/**
 * This device's identity and the SDK's kept state, in the SDK's own SharedPreferences.
 */
public final class PopinfoIdentity {
  public static final String KEY_POPINFO_ID = "popinfo_id";
  public static final String KEY_TOKEN = "token";
  public static final String KEY_USER_ID = "user_id";
  public static final String KEY_PRIVACY_CONTROL_STATUS = "privacy_control_status";

  private PopinfoIdentity() {}

  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("popinfo", Context.MODE_PRIVATE);
  }

  public static String getPopinfoId(Context context) {
    return getPreferences(context).getString(KEY_POPINFO_ID, null);
  }

  public static String getToken(Context context) {
    return getPreferences(context).getString(KEY_TOKEN, null);
  }

  public static PopinfoPrivacyControlStatus getPrivacyControlStatus(Context context) {
    // valueOf throws IllegalArgumentException for a stored string other than ALLOW or DENY;
    // PopinfoPrivacyManager writes only status.name().
    return PopinfoPrivacyControlStatus.valueOf(
        getPreferences(context).getString(KEY_PRIVACY_CONTROL_STATUS, PopinfoPrivacyControlStatus.ALLOW.name()));
  }
}
