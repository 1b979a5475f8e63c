/*
 * Stand-in for what MediaProjection gives where Android's capture can't run (under Robolectric,
 * MediaProjection, VirtualDisplay and ImageReader produce nothing): the screen's frames, taken
 * from the app's own top window (AppWindowScreen). LollipopScreenCaptureManager uses it only where
 * isNeeded says so; on a device its MediaProjection path runs.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class WindowFrameSource {
    /** How often the window is looked at, as the display would refresh. */
    public static final long FRAME_INTERVAL_MS = 250L;

    private final LollipopScreenCaptureManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private byte[] lastFrame;
    private boolean running;

    public WindowFrameSource(LollipopScreenCaptureManager manager) {
        this.manager = manager;
    }

    /** Robolectric's Android, where no screen can be captured. */
    public static boolean isNeeded() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public synchronized void start(int width, int height) {
        this.width = width;
        this.height = height;
        this.lastFrame = null;
        if (!running) {
            running = true;
            main.post(tick);
        }
    }

    public synchronized void stop() {
        running = false;
        main.removeCallbacks(tick);
    }

    /** Like the screen's composition, a frame goes out only when the window changed. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int frameWidth;
            int frameHeight;
            synchronized (WindowFrameSource.this) {
                if (!running) {
                    return;
                }
                frameWidth = width;
                frameHeight = height;
            }
            final byte[] frame = AppWindowScreen.capture(frameWidth, frameHeight);
            if (frame != null && !Arrays.equals(frame, lastFrame)) {
                lastFrame = frame;
                // delivered on the capture's thread, where the ImageReader's frames arrive
                Handler capture = manager.captureHandler;
                if (capture != null) {
                    capture.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.onFrame(frame, frameWidth, frameHeight, frameWidth * 4);
                        }
                    });
                }
            }
            synchronized (WindowFrameSource.this) {
                if (running) {
                    main.postDelayed(this, FRAME_INTERVAL_MS);
                }
            }
        }
    };
}
