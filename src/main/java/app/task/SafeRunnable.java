/*
 * Base Runnable that runs a subclass's doWork and logs any Throwable under the tag and message
 * given at construction.
 */
package app.task;

import ad.landing.remote.ActionHandler;
import app.sdk.Logger;

public abstract class SafeRunnable implements Runnable {

    private String tag;
    private String message;
    private boolean asyncException = false;

    public abstract void doWork() throws Exception;

    private SafeRunnable(String tag, String message, boolean asyncException) {
        this.tag = ActionHandler.nullToEmpty(tag);
        this.message = ActionHandler.nullToEmpty(message);
        this.asyncException = false;
    }

    public SafeRunnable(String tag, String message) {
        this(tag, message, false);
    }

    /**
     * Catching Throwable stops Errors as well as exceptions, so nothing thrown by doWork
     * propagates out of run to the executing thread.
     */
    public final void run() {
        try {
            doWork();
        } catch (Throwable th) {
            Logger.error(this.tag, String.format("Zeus-ThrowableCaughtRunnable" + " message: %s", this.message), th);
        }
    }
}
