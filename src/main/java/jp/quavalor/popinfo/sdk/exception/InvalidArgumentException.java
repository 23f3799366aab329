/*
 * Unchecked, so trackEvent can throw it without declaring it.
 */
package jp.quavalor.popinfo.sdk.exception;

public class InvalidArgumentException extends RuntimeException {

  public InvalidArgumentException(String message) {
    super(message);
  }
}
