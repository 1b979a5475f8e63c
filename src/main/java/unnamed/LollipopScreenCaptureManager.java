package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.nio.ByteBuffer;

import remotecontrol.host.ui.DialogActivity;

/**
 * The capture with MediaProjection (Android 5 and later). prepare asks the user for the permission
 * through DialogActivity (type 2); the answer comes back through ControlHandler.onActivityResult and
 * RemoteSessionManager.onActivityResult to startMediaProjection. While the session runs, the
 * projection's virtual display draws the screen into an ImageReader, whose frames go to the
 * listener's onScreenData. The agent's input goes through the add-on where the vendor's injection
 * is missing (RemoteControlManager.needsLollipopControl), else through the vendor's SDK.
 */
public class LollipopScreenCaptureManager extends BaseCaptureManager implements ImageReader.OnImageAvailableListener {
    /** The dialog type of DialogActivity that asks for the capture permission. */
    public static final int DIALOG_CAPTURE_PERMISSION = 2;
    /** How far the injected test touch is from the window's corner (InitFragment). */
    public static final int TEST_TOUCH_OFFSET = 100;

    public final MediaProjectionManager projectionManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public HandlerThread captureThread;
    public Handler captureHandler;
    public MediaProjection mediaProjection;
    /** Where MediaProjection can't run (see WindowFrameSource): the frames of the app's window. */
    public WindowFrameSource frameSource;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public AddonServiceController addonControl;
    public int width;
    public int height;
    public byte[] lastFrame;
    public int lastStride;

    public LollipopScreenCaptureManager(Context context, CaptureListener listener) {
        super(context, listener);
        this.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /** Asks the user for the capture permission, unless a projection is already granted. */
    @Override
    public void prepare() {
        if (this.prepared) {
            this.listener.onCoreManagerPrepared(true);
            return;
        }
        Intent intent = new Intent(this.context, DialogActivity.class);
        intent.putExtra("dialogType", DIALOG_CAPTURE_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /** The user's answer to the capture permission. */
    public void startMediaProjection(int resultCode, Intent data) {
        Logger.debug("HelpU", String.format("[Capture] startMediaProjection <resultCode : %d>", resultCode));
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (WindowFrameSource.isNeeded()) {
                this.frameSource = new WindowFrameSource(this);
            } else {
                this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
                if (this.mediaProjection != null) {
                    this.mediaProjection.registerCallback(new ProjectionCallback(), this.mainHandler);
                }
            }
        }
        this.prepared = this.mediaProjection != null || this.frameSource != null;
        this.session.projectionReady = this.prepared;
        if (this.prepared && this.session.needsLollipopControl()) {
            this.addonControl = new AddonServiceController(this.context, null);
            this.addonControl.bind();
        }
        this.listener.onCoreManagerPrepared(this.prepared);
    }

    /**
     * Starts sending frames of the screen, at its size divided by the screen scale. The virtual
     * display is made once per projection; a restart gives it a new surface.
     */
    @Override
    public synchronized void startCapture() {
        if (!this.prepared || this.capturing) {
            return;
        }
        if (this.captureThread == null) {
            this.captureThread = new HandlerThread("screen-capture");
            this.captureThread.start();
            this.captureHandler = new Handler(this.captureThread.getLooper());
        }
        Point size = AppUtil.getScreenSize(this.context);
        this.width = (int) (size.x / this.session.screenScale);
        this.height = (int) (size.y / this.session.screenScale);
        this.capturing = true;
        Logger.debug("HelpU", String.format("[Capture] start <width : %d><height : %d>", this.width, this.height));
        if (this.mediaProjection != null) {
            this.imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, 2);
            this.imageReader.setOnImageAvailableListener(this, this.captureHandler);
            int dpi = this.context.getResources().getDisplayMetrics().densityDpi;
            if (this.virtualDisplay == null) {
                this.virtualDisplay = this.mediaProjection.createVirtualDisplay("HelpU", this.width, this.height, dpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.imageReader.getSurface(), null, this.captureHandler);
            } else {
                this.virtualDisplay.resize(this.width, this.height, dpi);
                this.virtualDisplay.setSurface(this.imageReader.getSurface());
            }
        } else if (this.frameSource != null) {
            this.frameSource.start(this.width, this.height);
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (!this.capturing) {
            return;
        }
        this.capturing = false;
        if (this.virtualDisplay != null) {
            this.virtualDisplay.setSurface(null);
        }
        if (this.imageReader != null) {
            this.imageReader.setOnImageAvailableListener(null, null);
            this.imageReader.close();
            this.imageReader = null;
        }
        if (this.frameSource != null) {
            this.frameSource.stop();
        }
        this.lastFrame = null;
    }

    /** Ends the capture and the projection: the next session asks the permission again. */
    @Override
    public synchronized void stop() {
        this.stopCapture();
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
        this.frameSource = null;
        if (this.addonControl != null) {
            this.addonControl.unbind();
            this.addonControl = null;
        }
        if (this.captureThread != null) {
            this.captureThread.quitSafely();
            this.captureThread = null;
            this.captureHandler = null;
        }
        this.prepared = false;
        this.session.projectionReady = false;
    }

    /** Restarts the capture on the given handler's thread, for a session that starts (again). */
    public void restartLScreenCapture(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopCapture();
                startCapture();
            }
        });
    }

    /**
     * The screen turned: while capturing, the capture starts again at the turned size, and the
     * listener hears the new size.
     */
    public void updateRotation() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    return;
                }
                stopCapture();
                startCapture();
                listener.onScreenSizeChanged(width, height);
            }
        });
    }

    /** The agent's new viewer gets the last frame again at once. */
    @Override
    public void onFrameRequest(int viewerWidth, int viewerHeight) {
        byte[] frame = this.lastFrame;
        if (this.capturing && frame != null) {
            this.listener.onScreenData(frame, this.width, this.height, this.lastStride);
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            this.onFrame(data, image.getWidth(), image.getHeight(), plane.getRowStride());
        } catch (IllegalStateException e) {
            Logger.error("HelpU", String.format("[Capture] frame <error : %s>", e.toString()));
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /** A frame of the screen, to the engine. */
    public void onFrame(byte[] data, int frameWidth, int frameHeight, int stride) {
        if (!this.capturing) {
            return;
        }
        this.lastFrame = data;
        this.lastStride = stride;
        this.listener.onScreenData(data, frameWidth, frameHeight, stride);
    }

    /** Through the add-on the screen's coordinates; through the vendor's SDK the measured scale. */
    @Override
    public float getControlScale() {
        return this.session.needsLollipopControl() ? this.session.screenScale : this.session.controlScale;
    }

    @Override
    public boolean injectMotionEvent(MotionEvent event) {
        if (this.session.needsLollipopControl()) {
            return this.addonControl != null && this.addonControl.injectMotionEvent(event);
        }
        return EnterpriseDeviceManager.getInstance(this.context).getRemoteInjection().injectPointerEvent(event, false);
    }

    @Override
    public boolean injectKeyEvent(KeyEvent event) {
        if (this.session.needsLollipopControl()) {
            return this.addonControl != null && this.addonControl.injectKeyEvent(event);
        }
        return EnterpriseDeviceManager.getInstance(this.context).getRemoteInjection().injectKeyEvent(event, false);
    }

    /**
     * Whether the vendor's injection takes the panel's real coordinates: the test touch injected
     * 100 pixels from the window's corner then arrives at 100 scaled from the panel's resolution
     * to the screen's.
     */
    public static boolean isRealCoordUsable(Activity activity, int x) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        Display.Mode mode = display.getMode();
        int physical = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        if (physical <= 0) {
            return false;
        }
        return x == TEST_TOUCH_OFFSET * Math.max(real.x, real.y) / physical;
    }

    /** The system ended the projection (the user stopped the sharing). */
    public class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.debug("HelpU", "[Capture] projection stopped");
            mediaProjection = null;
            stop();
        }
    }
}
