/*
 * Keeps one open SQLite connection to the SDK's messages table, shared by the push handler that
 * writes rows and the screens that read them. Every query goes through getDatabase, which opens
 * the file lazily and creates the table on first use.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Collections;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * The SDK's message store: table messages of its own SQLite database.
 */
public final class PopinfoUtils {
  /**
   * Reused across calls; replaced when it has been closed or when a context resolves popinfo.db to
   * another path.
   */
  private static SQLiteDatabase sDatabase;

  private PopinfoUtils() {}

  /** Opens the store once for each database file, creating its table. */
  public static synchronized SQLiteDatabase getDatabase(Context context) {
    String path = context.getDatabasePath("popinfo.db").getPath();
    if (sDatabase == null || !sDatabase.isOpen() || !sDatabase.getPath().equals(path)) {
      sDatabase = context.openOrCreateDatabase("popinfo.db", Context.MODE_PRIVATE, null);
      sDatabase.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY, title TEXT,"
          + " content TEXT, content_type TEXT, url TEXT, icon TEXT, category TEXT, sent INTEGER)");
    }
    return sDatabase;
  }

  /** The messages of the given categories, newest first; "" stands for no category. */
  public static Cursor getPopinfoMessageCursor(Context context, String[] categories) {
    // One placeholder per category, e.g. {"", "coupon"} gives "?,?", so the values are bound
    // rather than spliced into the SQL; IFNULL lets "" match rows whose category is null.
    String marks = TextUtils.join(",", Collections.nCopies(categories.length, "?"));
    return getDatabase(context).query("messages", null, "IFNULL(category, '') IN (" + marks + ")",
        categories, null, null, "sent DESC");
  }

  /** The message of that id, or null. */
  public static PopinfoMessage getPopinfoMessage(Context context, long id) {
    try (Cursor cursor = getDatabase(context).query("messages", null, "_id = ?",
        new String[] {String.valueOf(id)}, null, null, null)) {
      // The cursor is closed on return, after PopinfoMessage has copied every column out of it.
      return cursor.moveToFirst() ? new PopinfoMessage(cursor) : null;
    }
  }
}
