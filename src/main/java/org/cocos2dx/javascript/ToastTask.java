/*
 * Shows its message as a long toast using the app's application context; Toast needs a Looper
 * thread, normally the UI thread.
 */
package org.cocos2dx.javascript;

import android.widget.Toast;

final class ToastTask implements Runnable {

    private String message;

    ToastTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(AppActivity.app.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
    }
}
