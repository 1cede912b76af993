/*
 * Checks what starting AppActivity sets up: the application context, the game-center SDK, the two
 * ad containers from the layout and the splash layout over the game. It also checks that each of
 * the four ad placements is fetched exactly once since start(), and that each way out of the
 * splash hides it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.advance.kbjsby.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import app.sdk.AppContext;

import org.junit.Test;

public class GameStartTest extends GameTest {
    /**
     * Splash placement id, matched against the upId of fetch requests and used to swap the
     * server's reply.
     */
    private static final String SPLASH = "YOUR_SPLASH_POS_ID";

    @Test
    public void startOpensTheGameUnderItsSplashAndPreloadsTheAds() throws Exception {
        start();
        assertSame(game.getApplication(), AppContext.getContext());
        assertNotNull(MiCommplatform.getInstance());
        assertSame(AppActivity.mExpressContainer, game.findViewById(R.id.game_express_container));
        assertSame(AppActivity.mTemplateContainer, game.findViewById(R.id.game_template_container));
        assertTrue(AppActivity.mSplashLayout.isShown());
        // GameTest.fetches counts only requests made after the mark that start() sets, so each
        // count here is this launch's own.
        waitFor(() -> fetches(SPLASH) == 1 && fetches("YOUR_BANNER_POS_ID") == 1
                && fetches("YOUR_INTERSTITIAL_POS_ID") == 1 && fetches("YOUR_REWARD_POS_ID") == 1);
    }

    @Test
    public void splashHidesOnSkipClickGuardOrLoadFailure() throws Exception {
        // Each cause gets a fresh game: skip clicks the skip button, click clicks the ad's custom
        // area, and guard waits 5 s with no input; advance(0) then lets pending work run.
        for (String cause : new String[] {"skip", "click", "guard"}) {
            start();
            waitFor(() -> game.findViewById(R.id.mimo_splash_skip) != null);
            assertEquals(View.VISIBLE, AppActivity.mSplashLayout.getVisibility());
            if (cause.equals("skip")) {
                game.findViewById(R.id.mimo_splash_skip).performClick();
            } else if (cause.equals("click")) {
                game.findViewById(R.id.mimo_splash_custom_area).performClick();
            } else {
                advance(5000);
            }
            advance(0);
            assertEquals(cause, View.GONE, AppActivity.mSplashLayout.getVisibility());
        }
        // A splash reply with no ads is a load failure, which must also hide the splash; the
        // server keeps a set reply, so the finally block puts back the data file's reply even if
        // the wait fails.
        server.setReply(SPLASH, "{\"status\":0,\"adInfos\":[]}");
        try {
            start();
            waitFor(() -> AppActivity.mSplashLayout.getVisibility() == View.GONE);
        } finally {
            server.setReply(SPLASH, dataReply(SPLASH));
        }
    }
}
