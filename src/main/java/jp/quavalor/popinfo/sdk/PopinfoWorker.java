/*
 * Runs as a WorkManager job that turns its input Data back into an Intent and hands it to
 * PopinfoWorkerHandler with the application context. Each input key is read with the type chosen
 * by getValueType and copied into a Bundle. The Intent's action is taken from the string stored
 * under the action key.
 */
package jp.quavalor.popinfo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jp.quavalor.popinfo.sdk.manager.PopinfoWorkerHandler;

public class PopinfoWorker extends Worker {

  public PopinfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  public static final int TYPE_STRING = 0; // デフォルト
  public static final int TYPE_BOOLEAN = 1;
  public static final int TYPE_LONG = 2;
  public static final int TYPE_INT = 3;
  private static final Boolean defaultBoolean = Boolean.FALSE;

  public static final String EXTRA_ACTION = "action";

  // 入力データのキーから値の型を判定する
  public static int getValueType(String key) {
    // Keys not named here, EXTRA_ACTION included, are read as strings.
    if (key.equals("location_received") ||
        key.equals("location_timeout")) {
      return TYPE_BOOLEAN;
    } else if (key.equals("time")) {
      return TYPE_LONG;
    } else if (key.equals(BluetoothAdapter.EXTRA_STATE) ||
        key.equals(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
      return TYPE_INT;
    } else {
      return TYPE_STRING;
    }
  }

  @NonNull
  @Override
  public Result doWork() {
    Bundle b = new Bundle();
    for (String key : getInputData().getKeyValueMap().keySet()) {
      switch (getValueType(key)) {
        case TYPE_BOOLEAN:
          b.putBoolean(key, getInputData().getBoolean(key, defaultBoolean));
          break;
        case TYPE_LONG:
          // The defaults false, -1 and 0 apply only when Data holds no value of that type for the
          // key; for example, a missing time becomes -1.
          b.putLong(key, getInputData().getLong(key, -1));
          break;
        case TYPE_INT:
          b.putInt(key, getInputData().getInt(key, 0));
          break;
        case TYPE_STRING:
        default:
          b.putString(key, getInputData().getString(key));
      }
    }
    Intent intent = new Intent();
    intent.putExtras(b);
    // Reads the action back out of the extras just filled; if the input had no action key, the
    // action is null.
    intent.setAction(intent.getStringExtra(EXTRA_ACTION));

    PopinfoWorkerHandler.handleWork(getApplicationContext(), intent);
    // Reports success once handleWork returns; no retry or failure result is produced here.
    return Result.success();
  }
}
