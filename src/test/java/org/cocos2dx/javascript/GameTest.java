package org.cocos2dx.javascript;

import host.HostTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the game as Android would, with the statics a new process would have, and reads what it
 * asked of the ad server and what its callbacks logged since.
 */
public abstract class GameTest extends HostTest {
    protected AppActivity game;
    private int mark;

    protected AppActivity start() {
        AppActivity.IsFirstInit = true;
        AppActivity.IsBannerCouldShow = true;
        AppActivity.IsInterstitialCouldShow = true;
        AppActivity.DEBUG = false;
        mark = server.requests().size();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        showWindow(game);
        return game;
    }

    /** The ad requests for this placement since the game started. */
    protected int fetches(String upId) {
        int n = 0;
        List<String> all = server.requests();
        for (String request : all.subList(mark, all.size())) {
            n += request.endsWith(" upId=" + upId) ? 1 : 0;
        }
        return n;
    }

    /** How often the game's callbacks logged this message. */
    protected static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.TAG)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }
}
