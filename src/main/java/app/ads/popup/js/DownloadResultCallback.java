/*
 * Receives the result of evaluating the download script; it keeps the task and ignores the value.
 */
package app.ads.popup.js;

import android.webkit.ValueCallback;

/**
 * 下载脚本执行回调
 *
 */
public final class DownloadResultCallback implements ValueCallback {

  private JsCallTask task;

  public DownloadResultCallback(JsCallTask task) {
    this.task = task;
  }

  @Override
  public void onReceiveValue(Object value) {
  }
}
