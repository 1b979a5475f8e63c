package unnamed;

public abstract class TimeUtils {

    /**
     * Keeps -1 as it is and truncates any other value with integer division, so 1500 becomes 1 and
     * 999 becomes 0.
     */
    public static int toSeconds(int timeoutMs) {
        return timeoutMs == -1 ? -1 : timeoutMs / 1000;
    }
}
