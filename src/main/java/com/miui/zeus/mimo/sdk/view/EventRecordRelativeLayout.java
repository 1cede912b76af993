package com.miui.zeus.mimo.sdk.view;

import app.sdk.ViewEventInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that records the raw press and release points of the last touch and its own
 * size, for the click report. The touch still goes on to its children.
 */
public class EventRecordRelativeLayout extends RelativeLayout {

    private ViewEventInfo viewEventInfo = new ViewEventInfo();

    public EventRecordRelativeLayout(Context context) {
        super(context);
    }

    public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        viewEventInfo = ViewEventInfo.record(viewEventInfo, event, this);
        return super.dispatchTouchEvent(event);
    }

    public ViewEventInfo getViewEventInfo() {
        return viewEventInfo;
    }
}
