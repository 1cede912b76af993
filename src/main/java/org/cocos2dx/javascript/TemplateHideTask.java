/*
 * Makes the template ad container invisible while keeping its layout space, and logs that it was
 * hidden.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;

final class TemplateHideTask implements Runnable {

    TemplateHideTask() {
    }

    @Override
    public final void run() {
        AppActivity.mTemplateContainer.setVisibility(View.INVISIBLE);
        Log.e(AppActivity.TAG, "Templatead被隐藏");
    }
}
