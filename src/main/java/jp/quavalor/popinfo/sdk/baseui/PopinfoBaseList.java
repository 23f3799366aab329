/*
 * Base Activity for a message list that hears of new pushes only between onResume and onPause. A
 * push that arrives while paused sends it no update, so a subclass has to refresh itself when it
 * comes back.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoLocalBroadcastReceiver;
import jp.quavalor.popinfo.sdk.broadcast.PopinfoBroadcastManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoInitializer;

/**
 * A message list: onInitialized once created, onMessageUpdated when a message arrives while shown.
 */
public abstract class PopinfoBaseList extends Activity {
  private final PopinfoLocalBroadcastReceiver receiver = (context, intent) -> {
    if (PopinfoBroadcastManager.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      onMessageUpdated();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // True once PopinfoInitializer has stored this device's popinfo id.
    onInitialized(PopinfoInitializer.isInitialized(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    Popinfo.registerReceiver(this, receiver);
  }

  @Override
  protected void onPause() {
    // Unregistering before super.onPause ends delivery as the list leaves the front.
    Popinfo.unregisterReceiver(this);
    super.onPause();
  }

  protected abstract void onInitialized(boolean isInitialized);

  protected abstract void onMessageUpdated();
}
