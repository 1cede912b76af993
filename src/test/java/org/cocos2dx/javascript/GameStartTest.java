package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameStartTest extends HostTest {
    @Test
    public void startShowsSplashThenGameWithBanner() throws Exception {
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        showWindow(activity);
        assertTrue(AppActivity.mSplashLayout.getVisibility() == View.VISIBLE);
        waitFor(() -> AppActivity.mExpressContainer.getChildCount() > 0);
        waitFor(() -> server.requests().toString().contains("YOUR_SPLASH_POS_ID"));
        advance(6000);
        waitFor(() -> AppActivity.mSplashLayout.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, AppActivity.mExpressContainer.getVisibility());
    }
}
