/*
 * Runnable whose run method has no effect when executed.
 */
package org.cocos2dx.javascript;

final class NoOpTask implements Runnable {
    NoOpTask() {
    }

    @Override
    public final void run() {
    }
}
