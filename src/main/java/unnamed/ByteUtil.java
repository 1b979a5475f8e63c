package unnamed;

/**
 * Sizes as the agent's summaries show them.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** Bytes to whole megabytes (1024 * 1024 bytes), rounded down. */
    public static long convertSize(long bytes) {
        return bytes / (1024L * 1024L);
    }
}
