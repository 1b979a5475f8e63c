package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * One way of capturing this phone's screen for the session, and of putting the agent's input on
 * it. RemoteSessionManager builds the one its capture mode names (initCoreEventManager), prepares
 * it (the answer comes through CaptureListener.onCoreManagerPrepared), starts and stops its capture
 * with the session; the frames go to the listener's onScreenData. CaptureHandler injects the agent's
 * input through it.
 */
public abstract class BaseCaptureManager {

    public interface CaptureListener {
        /** The answer to prepare: true when this manager can capture. */
        void onCoreManagerPrepared(boolean isPrepared);

        /** A frame of the screen: its pixels, width, height and row stride in bytes. */
        void onScreenData(byte[] data, int width, int height, int stride);

        /** The captured screen has a new size (it was turned). */
        void onScreenSizeChanged(int width, int height);
    }

    public final Context context;
    public final CaptureListener listener;
    public final RemoteControlManager session = RemoteControlManager.getInstance();
    public volatile boolean prepared = false;
    public volatile boolean capturing = false;

    public BaseCaptureManager(Context context, CaptureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Asks for what the capture needs; the answer goes to the listener's onCoreManagerPrepared. */
    public abstract void prepare();

    public boolean isPrepared() {
        return this.prepared;
    }

    public abstract void startCapture();

    public abstract void stopCapture();

    /** Ends the capture and gives up what prepare obtained. */
    public void stop() {
        this.stopCapture();
        this.prepared = false;
    }

    /**
     * The percentage the captured screen is shown at so that it fits the agent's viewer, at most
     * 100: a 540x1170 screen in a 270x1170 viewer gives 50.
     */
    public int calculateScale(int screenWidth, int screenHeight, int viewerWidth, int viewerHeight) {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return 100;
        }
        int scale = Math.min(viewerWidth * 100 / screenWidth, viewerHeight * 100 / screenHeight);
        return Math.max(1, Math.min(100, scale));
    }

    /** The agent's viewer (its size given) wants a frame now. */
    public void onFrameRequest(int viewerWidth, int viewerHeight) {
    }

    /** The pixel format of the frames, for the native engine's config. */
    public int getCaptureInfo() {
        return PixelFormat.RGBA_8888;
    }

    /**
     * What the agent's coordinates (on the captured frame) are multiplied by for the injection:
     * the screen scale, as injection here takes the screen's own coordinates.
     */
    public float getControlScale() {
        return this.session.screenScale;
    }

    /** Puts a touch on the screen, in screen coordinates. False when it can't be injected. */
    public abstract boolean injectMotionEvent(MotionEvent event);

    /** Puts a key press or release on the phone. False when it can't be injected. */
    public abstract boolean injectKeyEvent(KeyEvent event);
}
