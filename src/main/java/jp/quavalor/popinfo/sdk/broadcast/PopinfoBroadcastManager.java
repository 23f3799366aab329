/*
 * Delivers the SDK's in-process broadcasts to receivers keyed by Context; registering the same
 * context again replaces its receiver. sendBroadcast can be called from any thread and dispatches
 * on the main looper.
 */
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;

/**
 * The SDK's local broadcasts: one receiver for each registered context, called on the main thread.
 */
public final class PopinfoBroadcastManager {
  public static final String ACTION_MESSAGE_RECEIVED = "jp.quavalor.popinfo.sdk.MESSAGE_RECEIVED";

  private static final PopinfoBroadcastManager INSTANCE = new PopinfoBroadcastManager();

  private final Map<Context, PopinfoLocalBroadcastReceiver> receivers = new HashMap<>();

  private PopinfoBroadcastManager() {}

  public static PopinfoBroadcastManager getInstance() {
    return INSTANCE;
  }

  public synchronized void registerReceiver(Context context, PopinfoLocalBroadcastReceiver receiver) {
    receivers.put(context, receiver);
  }

  public synchronized void unregisterReceiver(Context context) {
    receivers.remove(context);
  }

  public void sendBroadcast(Intent intent) {
    new Handler(Looper.getMainLooper()).post(() -> {
      Map<Context, PopinfoLocalBroadcastReceiver> registered;
      synchronized (this) {
        // The map is copied when the posted task runs, so a receiver registered after
        // sendBroadcast but before then still gets the intent, and receivers may unregister during
        // dispatch.
        registered = new HashMap<>(receivers);
      }
      registered.forEach((context, receiver) -> receiver.onReceive(context, intent));
    });
  }
}
