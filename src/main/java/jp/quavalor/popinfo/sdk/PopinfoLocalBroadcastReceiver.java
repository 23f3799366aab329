/*
 * PopinfoBroadcastManager calls it on the main thread with the context it was registered under.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Receives what the SDK broadcasts locally; registered through Popinfo.registerReceiver.
 */
public interface PopinfoLocalBroadcastReceiver {
  void onReceive(Context context, Intent intent);
}
