package com.miui.zeus.mimo.sdk.view;

import app.sdk.RandomChance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that records the raw press and release points of the last touch and its own size,
 * for the click report. The touch still goes on to its children.
 */
public class EventRecordFrameLayout extends FrameLayout {

    private RandomChance viewEventInfo = new RandomChance();

    public EventRecordFrameLayout(Context context) {
        super(context);
    }

    public EventRecordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        viewEventInfo = record(viewEventInfo, event, this);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A press starts a new record of its raw point; a release adds its raw point and the view's size.
     */
    static RandomChance record(RandomChance info, MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            info = new RandomChance();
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

    public RandomChance getViewEventInfo() {
        return viewEventInfo;
    }
}
