package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The capture mode when this phone's screen may not be captured: nothing is captured and no input
 * is injected. Its prepare reports false.
 */
public class PermissionDeniedCaptureManager extends BaseCaptureManager {

    public PermissionDeniedCaptureManager(Context context, CaptureListener listener) {
        super(context, listener);
    }

    @Override
    public void prepare() {
        Logger.debug("HelpU", "[Capture] screen capture is not permitted");
        this.listener.onCoreManagerPrepared(false);
    }

    @Override
    public void startCapture() {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public int getCaptureInfo() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean injectMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean injectKeyEvent(KeyEvent event) {
        return false;
    }
}
