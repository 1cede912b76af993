/*
 * Hands the binder delivered to onServiceConnected to a thread waiting in takeBinder, through a
 * blocking queue. takeBinder may be called only once per instance, and it blocks until a binder
 * has been put or the thread is interrupted.
 */
package app.adid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BinderQueueConnection implements ServiceConnection {

    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue();
    /**
     * Set by the first takeBinder call, so a second call throws IllegalStateException instead of
     * waiting on an empty queue.
     */
    private boolean binderTaken = false;

    public BinderQueueConnection() {
    }

    public final IBinder takeBinder() throws InterruptedException {
        if (this.binderTaken) {
            throw new IllegalStateException();
        }
        this.binderTaken = true;
        return this.binderQueue.take();
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
}
