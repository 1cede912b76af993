package app.ads.popup.back;

import app.ads.popup.BackAwarePopupWindow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The content of one BackAwarePopupWindow. Tells its listener when it comes on screen and when the
 * window is dismissed.
 */
public final class PopupLayout extends FrameLayout {

    /**
     * The window this layout is shown in.
     */
    public BackAwarePopupWindow popupWindow;
    /**
     * The ad view currently placed in this layout.
     */
    public View childView;

    private WindowListener listener;

    public PopupLayout(Context context) {
        super(context);
        popupWindow = new BackAwarePopupWindow(this);
        // Focusable, so the back key reaches the window and its back listener.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setWidth(int width) {
        popupWindow.setWidth(width);
    }

    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    public void setOutsideDismiss(boolean outsideDismiss) {
        popupWindow.setOutsideTouchable(outsideDismiss);
    }

    public void setOnWindowListener(WindowListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Closes the window; the listener hears onDismiss.
     */
    public void cancel() {
        dismiss();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Showing the window attaches this layout, and with it the content.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onShow();
        }
    }

    public interface WindowListener {
        void onShow();

        void onDismiss();
    }
}
