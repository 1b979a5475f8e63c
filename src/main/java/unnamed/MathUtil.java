package unnamed;

public final class MathUtil {

    private MathUtil() {
    }

    /** The value at fraction between start and stop: lerp(0, 10, 0.25) is 2.5. */
    public static float lerp(float start, float stop, float fraction) {
        return (1.0F - fraction) * start + fraction * stop;
    }
}
