/*
 * Forwards a worker's intent unchanged to the SDK's local receivers, which get it on the main
 * thread.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.content.Intent;

import jp.quavalor.popinfo.sdk.broadcast.PopinfoBroadcastManager;

public final class PopinfoWorkerHandler {

  private PopinfoWorkerHandler() {}

  /** Hands the worker's intent to the SDK's local receivers. */
  public static void handleWork(Context context, Intent intent) {
    PopinfoBroadcastManager.getInstance().sendBroadcast(intent);
  }
}
