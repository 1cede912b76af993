package app.ads.popup.js;

import app.sdk.AppContext;
import app.sdk.Logger;
import app.cardcache.FloatCardHelper;
import app.cardcache.StringCache;
import app.download.DownloadListener;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * JavaScript回调类, 在主线程中执行js方法
 *
 */
public final class JsCallee {
  /**
   * 当前app上下文
   */
  private Context context;

  /**
   * 当前打开Webview
   */
  private WebView webView;

  /**
   * 回调的js方法名称
   */
  private String callbackMethod;

  /**
   * 广告包名
   */
  private String packageName;

  /**
   * 下载进度
   */
  private int downloadProgress;

  /**
   * 应用安装模块
   */
  private FloatCardHelper marketManager;

  /**
   * 安装广播接收
   */
  private StringCache marketReceiver;

  /**
   * 下载监听器
   */
  private DownloadListener downloadListener;

  /**
   * 构造函数
   *
   * @param context 上下文
   * @param webView webview
   */
  public JsCallee(Context context, WebView webView) {
    this.context = context;
    this.webView = webView;
    // callbackMethod is the JS function name that DownloadListenerImpl passes to callJs. While
    // it is empty, every callback is dropped.
    this.callbackMethod = "";
    this.packageName = "";

    this.marketManager = FloatCardHelper.getInstance();
    this.marketReceiver = new StringCache(context);

    // The listener holds this instance and reads callbackMethod, packageName and progress from
    // it at each event.
    this.downloadListener = new DownloadListenerImpl(this);
  }

  public void setDownloadProgress(int downloadProgress) {
    this.downloadProgress = downloadProgress;
  }

  public String getCallbackMethod() {
    return callbackMethod;
  }

  public int getDownloadProgress() {
    return downloadProgress;
  }

  public StringCache getMarketReceiver() {
    return marketReceiver;
  }

  public String getPackageName() {
    return packageName;
  }

  public WebView getWebView() {
    return webView;
  }

  /**
   * 资源释放
   */
  public void onDestroy() {
    Logger.info("MimoJsCallee", "onDestroy");

    if (marketReceiver != null) {
      StringCache.removeEntry(packageName);
      Logger.info("MiMarketHelper", "unRegisterMarketReceiver");
    }
  }

  /**
   * 异步执行js方法，始终按下载类型回调
   *
   * @param callType   回调类型
   * @param methodName 回调方法名称
   * @param params     回调参数
   */
  public void callJs(int callType, String methodName, String...params) {
    // A null or empty name means there is no function to call, so nothing is posted.
    if (TextUtils.isEmpty(methodName)) {
      return;
    }

    // The WebView is touched only on the main thread. callType is ignored, and the download script
    // reads params[0] to params[2], so callers must pass at least three values.
    AppContext.getMainHandler().post(new JsCallTask(this, 0, methodName, params));
  }
}
