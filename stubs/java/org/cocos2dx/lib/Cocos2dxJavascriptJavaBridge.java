// Stand-in for the Cocos2d-x engine's JavaScript bridge (org.cocos2dx.lib), which is not rebuilt
// here: there is no script engine, so each script is kept and logged instead of being run.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script handed to the engine in this process, oldest first. */
    public static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        EVALUATED.add(script);
        Log.i("Cocos2dxJsBridge", "evalString " + script);
    }
}
