/*
 * Immutable copy of one messages-table row, so it outlives the cursor it was read from; the sent
 * column is not kept.
 */
package jp.quavalor.popinfo.sdk.data;

import android.database.Cursor;

/**
 * A message that the SDK received and stored.
 */
public final class PopinfoMessage {
  public final long id;
  public final String title;
  public final String content;
  public final String contentType;
  public final String url;
  public final String icon;
  public final String category;

  /** Reads the message at the cursor's row of the SDK's message store. */
  public PopinfoMessage(Cursor cursor) {
    // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the cursor
    // needs the full row, as the unprojected query gives; NULL columns read as null.
    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
    contentType = cursor.getString(cursor.getColumnIndexOrThrow("content_type"));
    url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
    icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
    category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
  }
}
