package unnamed;

public final class ColorUtil {

    private ColorUtil() {
    }

    /** The colour with its alpha scaled by alpha / 255: 0x80FF0000 with 127 gives 0x3FFF0000. */
    public static int withAlpha(int color, int alpha) {
        int scaled = (color >>> 24) * alpha / 255;
        return (scaled << 24) | (color & 0x00FFFFFF);
    }
}
