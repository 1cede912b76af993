package com.miui.zeus.mimo.sdk.view;

import app.sdk.RandomChance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that records the raw press and release points of the last touch and its own
 * size, for the click report. The touch still goes on to its children.
 */
public class EventRecordRelativeLayout extends RelativeLayout {

    private RandomChance viewEventInfo = new RandomChance();

    public EventRecordRelativeLayout(Context context) {
        super(context);
    }

    public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            viewEventInfo = new RandomChance();
            viewEventInfo.downX = (int) event.getRawX();
            viewEventInfo.downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            viewEventInfo.upX = (int) event.getRawX();
            viewEventInfo.upY = (int) event.getRawY();
            viewEventInfo.width = getWidth();
            viewEventInfo.height = getHeight();
        }
        return super.dispatchTouchEvent(event);
    }

    public RandomChance getViewEventInfo() {
        return viewEventInfo;
    }
}
