package app.sdk;

import java.util.Random;

/**
 * Where a touch went down and up on an ad view, and the view's size; check() draws against a rate.
 */
public class RandomChance {
    private static final Random random = new Random();

    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;

    /**
     * True with the given probability; a rate outside (0, 1] falls back to the default.
     */
    public static boolean check(double rate, double defaultRate) {
        double chance = rate > 0 && rate <= 1 ? rate : defaultRate;
        return random.nextDouble() < chance;
    }
}
