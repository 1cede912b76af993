// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not rebuilt here: its
// frame holds a plain view where the engine's GL view would draw the game, and the GL thread's
// event queue is the main thread's.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        View glView = new View(this);
        glView.setBackgroundColor(Color.DKGRAY);
        mFrameLayout.addView(glView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    /** Queues the runnable for the engine's thread; here it runs later on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
