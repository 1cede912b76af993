package app.sdk;

import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Where a touch went down and up on an ad view, and the view's size; check() draws against a rate.
 */
public class ViewEventInfo {
    private static final Random random = new Random();

    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;

    /**
     * A press starts a new record of its raw point; a release adds its raw point and the view's size.
     */
    public static ViewEventInfo record(ViewEventInfo info, MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            info = new ViewEventInfo();
            info.downX = (int) event.getRawX();
            info.downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            info.upX = (int) event.getRawX();
            info.upY = (int) event.getRawY();
            info.width = view.getWidth();
            info.height = view.getHeight();
        }
        return info;
    }

    /**
     * True with the given probability; a rate outside (0, 1] falls back to the default.
     */
    public static boolean check(double rate, double defaultRate) {
        double chance = rate > 0 && rate <= 1 ? rate : defaultRate;
        return random.nextDouble() < chance;
    }
}
