/*
 * PopinfoPrivacyManager posts onComplete through a main-looper Handler after its request.
 */
package jp.quavalor.popinfo.sdk.callback;

/**
 * Gets the result of an asynchronous SDK call, on the main thread.
 */
public interface PopinfoAsyncCallback<T> {
  void onComplete(T result);
}
