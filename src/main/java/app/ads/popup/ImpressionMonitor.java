/*
 * Polls a view's visibility on a Handler and calls the listener once the view has stayed visible
 * long enough to count as an impression. The caller posts the first run, and each run then posts
 * itself again every 100 ms. A run counts the view as visible when its window is visible, it is
 * attached, and at least half its measured height is on screen. The timer starts on the first
 * visible run and resets on any hidden run. Once Constants.isElapsed accepts the start time and
 * the 500 ms requirement, the listener fires and the `finished` flag ends all later runs.
 */
package app.ads.popup;

import app.util.Constants;
import app.sdk.Logger;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

/**
 * 监听View可见时间，判断是否已达到曝光
 */
public final class ImpressionMonitor implements Runnable {
    private Handler handler;

    private ImpressionListener listener;

    private View view;

    private final int requiredDurationMs;
    private long visibleSinceMs = 0L;
    private boolean finished = false;

    public ImpressionMonitor(Handler handler, View view, ImpressionListener listener) {
        // 最小需要时长0.5s
        requiredDurationMs = 500;
        this.handler = handler;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        Logger.debug("AdImpressMonitor","execute MonitorImpressTask");
        // A null view clears the timer and returns without posting again, so polling stops until
        // someone posts this task again.
        if (view == null) {
            visibleSinceMs = 0L;
            return;
        }
        boolean visibleNow = isViewVisible(view);

        if (visibleNow) {
            long now = System.currentTimeMillis();
            // Zero means timing has not started, so only the first visible run after a reset sets
            // the start time.
            if (visibleSinceMs == 0L) {
                visibleSinceMs = now;
            }
            if (Constants.isElapsed(visibleSinceMs, requiredDurationMs)) {
                // Removes any queued copy of this task so the listener cannot fire twice.
                handler.removeCallbacks(this);
                finished = true;
                listener.onImpression();
                return;
            }
            handler.postDelayed(this, 100);
            return;
        }
        // 不可见时继续检测，并重新计时
        handler.postDelayed(this, 100);
        visibleSinceMs = 0L;
        finished = false;
    }

    /**
     * view可见
     */
    private boolean isViewVisible(View view) {
        if (view == null || !isVisibleOnWindow(view)) {
            return false;
        }
        // 可见高度需不小于50%
        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        return isViewVisibleEnough(view, visibleRect, 0.5d);
    }

    private boolean isViewVisibleEnough(View v, Rect visibleRect, double minVisibleRatio) {
        int totalWidth = v.getMeasuredWidth();
        int totalHeight = v.getMeasuredHeight();
        if (totalHeight <= 0 || totalWidth <= 0) {
            return false;
        }

        // Only the height is compared. For example, a measured height of 400 with a visible rect
        // from 100 to 320 gives 220, which meets the 200 needed.
        double visibleHeight = visibleRect.bottom - visibleRect.top;

        return visibleHeight >= minVisibleRatio * totalHeight;
    }

    /**
     * 检测view是否在窗口上显示
     */
    private boolean isVisibleOnWindow(View v) {
        // Both branches require a VISIBLE window. On KITKAT and later the view must also be
        // attached; earlier versions check for a window token instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? v.getWindowVisibility() == View.VISIBLE && v.isAttachedToWindow() : v.getWindowVisibility() == View.VISIBLE && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? v.isAttachedToWindow() : v.getWindowToken() != null);
    }

    public interface ImpressionListener {
        void onImpression();
    }

}
