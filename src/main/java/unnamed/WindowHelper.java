package unnamed;

import android.view.WindowManager;

public final class WindowHelper {

    private WindowHelper() {
    }

    /**
     * Sets how the window lays out around a display cutout: 0 default, 1 short edges, 2 never,
     * 3 always.
     */
    public static void setCutoutMode(WindowManager.LayoutParams params, int cutoutMode) {
        params.layoutInDisplayCutoutMode = cutoutMode;
    }
}
