package app.ads.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** 实现获取back点击的PopupWindow */
public final class BackAwarePopupWindow extends PopupWindow {
  /** 返回点击的监听 */
  public interface BackListener {
    void onBack();
  }

  private BackListener backListener;

  public BackAwarePopupWindow(Context context) {
    super(context);
  }

  public BackAwarePopupWindow(View contentView) {
    super(contentView);
  }

  public void setBackListener(BackListener listener) {
    backListener = listener;
  }

  @Override
  public void dismiss() {
    boolean backPressed = false;
    // elements[1] is the direct caller of dismiss. When its name ends in dispatchKeyEvent (a host
    // such as Robolectric prefixes the framework's method names) and a listener is set, the
    // listener runs instead of the dismissal, so the window stays open unless the listener closes it.
    StackTraceElement[] elements = new Exception().getStackTrace();
    if (elements.length >= 2) {
      String methodName = elements[1].getMethodName();
      if (methodName.endsWith("dispatchKeyEvent")) {
        backPressed = true;
      }
    }
    if (backPressed && null != backListener) {
      backListener.onBack();
    } else {
      super.dismiss();
    }
  }

}
