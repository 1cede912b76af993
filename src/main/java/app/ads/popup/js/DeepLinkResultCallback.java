/*
 * Receives the result of evaluating the deeplink script; it keeps the task and ignores the value.
 */
package app.ads.popup.js;

import android.webkit.ValueCallback;

/**
 * deeplink脚本执行回调
 *
 */
public final class DeepLinkResultCallback implements ValueCallback {

  private JsCallTask task;

  public DeepLinkResultCallback(JsCallTask task) {
    this.task = task;
  }

  @Override
  public void onReceiveValue(Object value) {
  }
}
