/*
 * PopinfoEventTracker sends each item as a form field named items[key] carrying this value.
 */
package jp.quavalor.popinfo.sdk.data;

/**
 * One key and value of a tracked event.
 */
public final class PopinfoEventItem {
  public final String key;
  public final String value;

  public PopinfoEventItem(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
