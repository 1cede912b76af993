/*
 * Handles the back key for the popup by only logging it, so a popup routed here stays open.
 */
package app.ads.popup.back;

import app.sdk.Logger;
import app.ads.popup.BackAwarePopupWindow;

/** back点击监听实现类 */
public final class BackListenerImpl implements BackAwarePopupWindow.BackListener {

  private PopupLayout popupHost;

  public BackListenerImpl(PopupLayout popupHost) {
    this.popupHost = popupHost;
  }

  @Override
  public void onBack() {
    Logger.info("MimoPopupWindow","back pressed");

  }
}
