package app.util;

public final class Constants {
    public static final int VALUE = 1;

    private Constants() {
    }

    /**
     * True once at least ms milliseconds have passed since start.
     */
    public static boolean isElapsed(long start, long ms) {
        return System.currentTimeMillis() - start >= ms;
    }
}
