/*
 * Builds a JavaScript call from the method name, the arguments and the package name, then
 * evaluates it in JsCallee's WebView. JsCallee.callJs posts the task to the main handler and
 * always uses type 0.
 */
package app.ads.popup.js;

import app.sdk.Logger;

/**
 * 执行JS方法的Runnable,用作导流下载以及导流deeplink时执行
 *
 */
public final class JsCallTask implements Runnable{
  /**
   * 当前js回调方法名称
   */
  private String method;

  /**
   * 当前js回调类型
   */
  private int callType;

  /**
   * js回调方法参数
   */
  private String[] args;

  /**
   * js调用方
   */
  private JsCallee jsCallee;

  /**
   * 默认构造函数
   *
   * @param callType 回调类型
   * @param method 回调方法
   * @param args 回调参数
   */
  public JsCallTask(JsCallee jsCallee, int callType, String method, String[] args) {
      this.jsCallee = jsCallee;
      this.callType = callType;
      this.method = method;
      this.args = args;
    }

    @Override
  public void run() {
    String script;
    if (callType == 0) {
      // Needs at least three args, which are inserted unquoted. For example, method cb with args
      // 5, 40, -2 and package a.b gives javascript:cb(5,40,"a.b",-2).
      script = "javascript:"+this.method + "(" + this.args[0] + "," + this.args[1] + ",\"" + jsCallee.getPackageName() + "\"," + this.args[2] + ")";
      Logger.info("MimoJsCallee","TYPE_DOWNLOAD downLoadMethodStr=", script);
      jsCallee.getWebView().evaluateJavascript(script, new DownloadResultCallback(this));
    } else if (callType == 1) {
      // Needs at least one arg. Type 1 places the quoted package name first, then args[0].
      script = "javascript:"+this.method + "(\"" + jsCallee.getPackageName() + "\"," + this.args[0] + ")";
      Logger.info("MimoJsCallee","TYPE_DEEPLINK deepLinkMethodStr=", script);
      jsCallee.getWebView().evaluateJavascript(script, new DeepLinkResultCallback(this));
    }
  }
}
