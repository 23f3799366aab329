/*
 * Talks to the Popinfo server: each request is a form POST to the manifest's base URL plus a path,
 * run on one shared background thread in the order queued. start registers the device and keeps
 * the returned user id, which setToken takes as its sign that registration succeeded; the rest ask
 * the user for settings and permissions.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.PopinfoIdentity;

public final class PopinfoManager {
  /** Runs the requests to the Popinfo server, one at a time, off the main thread. */
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  /** The manifest meta-data that holds the Popinfo server's base URL. */
  private static final String META_SERVER_URL = "jp.quavalor.popinfo.sdk.SERVER_URL";
  /**
   * Passed to requestPermissions; the Activity's onRequestPermissionsResult gets it back for both
   * permission prompts.
   */
  private static final int REQUEST_PERMISSIONS = 1010;

  private PopinfoManager() {}

  /** Opens the SDK's message store. */
  public static void init(Application app) {
    // Opening the database here creates the messages table before any push is stored.
    PopinfoUtils.getDatabase(app);
  }

  /** Registers this device (popinfo id, token) and keeps the user id that the server answers. */
  public static void start(Context context, boolean background) {
    EXECUTOR.execute(() -> {
      Uri.Builder form = form(context);
      String token = PopinfoIdentity.getToken(context);
      if (token != null) {
        form.appendQueryParameter("token", token);
      }
      // The first line of a 200 answer is taken as the user id; on failure the one kept earlier
      // stays.
      String userId = request(context, "register", form);
      if (userId != null) {
        PopinfoIdentity.getPreferences(context).edit().putString(PopinfoIdentity.KEY_USER_ID, userId).apply();
      }
    });
  }

  /** Keeps the token; a device already registered registers again with it. */
  public static void setToken(Context context, String token) {
    PopinfoIdentity.getPreferences(context).edit().putString(PopinfoIdentity.KEY_TOKEN, token).apply();
    // Without a user id no registration has succeeded yet, so the token waits for the next start.
    if (getUserId(context) != null) {
      start(context, true);
    }
  }

  public static String getUserId(Context context) {
    return PopinfoIdentity.getPreferences(context).getString(PopinfoIdentity.KEY_USER_ID, null);
  }

  /** A request's form, starting with this device's popinfo id. */
  public static Uri.Builder form(Context context) {
    return new Uri.Builder().appendQueryParameter("popinfo_id", PopinfoIdentity.getPopinfoId(context));
  }

  /** Posts the form to the Popinfo server; its answer's first line, or null when refused or unreached. */
  public static String request(Context context, String path, Uri.Builder form) {
    try {
      String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA).metaData.getString(META_SERVER_URL);
      // The path is appended as is, e.g. a base ending in api/ and path event give api/event.
      HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
      // Enabling output makes this a POST whose body is the form's encoded query.
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      try (BufferedReader in = new BufferedReader(
          new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
        // Only the first line is read; an empty body yields null, the same as a failure.
        return in.readLine();
      }
    } catch (IOException | PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /** Asks whether to receive notices and keeps the answer as the information setting. */
  public static void startInformationOptin(Activity activity) {
    // Dismissing the dialog without a button leaves the setting as it was, on by default.
    new AlertDialog.Builder(activity)
        .setMessage("お知らせを受け取りますか？")
        .setPositiveButton("はい", (dialog, which) -> PopinfoSettingUtils.setInformationEnabled(activity, true))
        .setNegativeButton("いいえ", (dialog, which) -> PopinfoSettingUtils.setInformationEnabled(activity, false))
        .show();
  }

  public static void startLocationOptin(Activity activity) {
    activity.requestPermissions(new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS);
  }

  /** Asks for the notification permission where the Android version has it. */
  public static void startPushOptin(Activity activity) {
    // Below Android 13 nothing is asked, since no runtime notification permission exists there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSIONS);
    }
  }
}
