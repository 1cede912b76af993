package app.sdk;

/**
 * Runs work on the main thread, where views are built and touched.
 */
public final class MainThreadExecutor {
    private MainThreadExecutor() {
    }

    public static void execute(Runnable task) {
        AppContext.getMainHandler().post(task);
    }
}
