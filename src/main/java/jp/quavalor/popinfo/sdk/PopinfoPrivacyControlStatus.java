/*
 * Kept by name; PopinfoEventTracker sends events only under ALLOW, the default.
 */
package jp.quavalor.popinfo.sdk;

/**
 * Whether the user's information may be sent to the Popinfo server.
 */
public enum PopinfoPrivacyControlStatus {
  ALLOW,
  DENY
}
