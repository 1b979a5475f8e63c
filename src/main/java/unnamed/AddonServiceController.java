/*
 * Drives capture and input through a separate add-on app's bound service, talking over Messenger.
 * prepare binds the service, or registers again if it is already connected. onServiceConnected
 * wraps the binder and sends MSG_REGISTER, and the add-on's MSG_PREPARED reply, handled on the
 * reply thread, becomes reportPrepared. startCapture sends the frame size, and MSG_FRAME replies
 * reach the listener's onScreenData only while capturing is true. send returns false until the
 * service messenger exists, and stop ends the capture before unbinding, which also ends the reply
 * thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Capture and control through the add-on app's service, which may read the screen and inject
 * input where this app may not. The two apps talk by Messenger: this side registers, the add-on
 * answers whether it can capture, then sends the frames while the capture runs; the agent's input
 * goes to it to be injected.
 */
public class AddonServiceController extends BaseCaptureManager {
    /** What the add-on's service is bound with (its package is the add-on's). */
    public static final String ACTION_REMOTE_CONTROL = "kr.co.helpu.addon.action.REMOTE_CONTROL";

    // To the add-on
    public static final int MSG_REGISTER = 1;
    public static final int MSG_START_CAPTURE = 2;
    public static final int MSG_STOP_CAPTURE = 3;
    public static final int MSG_INJECT_MOTION = 4;
    public static final int MSG_INJECT_KEY = 5;
    public static final int MSG_REQUEST_FRAME = 6;
    public static final int MSG_UNREGISTER = 7;
    // From the add-on
    public static final int MSG_PREPARED = 101;
    public static final int MSG_FRAME = 102;
    public static final int MSG_SIZE_CHANGED = 103;

    /**
     * Bundle keys that AddonHandler reads from a MSG_FRAME message's data.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_STRIDE = "stride";

    public Messenger service;
    public boolean bound = false;
    /** The add-on's answers and frames are handled off the main thread: frames go out to the network. */
    public final HandlerThread replyThread = startReplyThread();
    /**
     * Field initializers run in order, so replyThread is already started and has its looper when
     * the handler behind replyMessenger is built here.
     */
    public final Messenger replyMessenger = new Messenger(new AddonHandler(this.replyThread.getLooper()));
    public final Connection connection = new Connection();

    public AddonServiceController(Context context, CaptureListener listener) {
        super(context, listener);
    }

    /** Binds the add-on's service and registers; its answer is what prepare reports. */
    @Override
    public void prepare() {
        // Three cases: connected, so only register again; not bound and the bind fails, so report
        // false at once; bound but not yet connected, so nothing is sent here and
        // onServiceConnected registers.
        if (this.service != null) {
            this.send(Message.obtain(null, MSG_REGISTER));
        } else if (!this.bind()) {
            Logger.debug("HelpU", "[Addon] the add-on's service can't be bound");
            this.reportPrepared(false);
        }
    }

    public boolean bind() {
        // A bind that was accepted is not repeated.
        if (this.bound) {
            return true;
        }
        Intent intent = new Intent(ACTION_REMOTE_CONTROL);
        // Limits the intent to the add-on's package, as the session names it.
        intent.setPackage(this.session.getAddonPackage());
        try {
            // bindService gives false when no matching service is found. A SecurityException is
            // caught and counted as not bound.
            this.bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.error("HelpU", String.format("[Addon] bind <error : %s>", e.toString()));
            this.bound = false;
        }
        return this.bound;
    }

    public void unbind() {
        if (this.bound) {
            // Sent before unbinding, while the service messenger is still set, so it can still go
            // out.
            this.send(Message.obtain(null, MSG_UNREGISTER));
            this.context.unbindService(this.connection);
            this.bound = false;
        }
        this.service = null;
        // The reply thread is final and started only in its initializer, so once this runs, this
        // instance handles no more replies.
        this.replyThread.quitSafely();
    }

    public static HandlerThread startReplyThread() {
        HandlerThread thread = new HandlerThread("addon-service");
        thread.start();
        return thread;
    }

    @Override
    public void startCapture() {
        this.capturing = true;
        // The frames' size: the screen's, divided by the screen scale.
        android.graphics.Point size = AppUtil.getScreenSize(this.context);
        Message msg = Message.obtain(null, MSG_START_CAPTURE);
        // Integer cast truncates: a 1080x2340 screen with screenScale 2.0 gives arg1 540 and arg2
        // 1170.
        msg.arg1 = (int) (size.x / this.session.screenScale);
        msg.arg2 = (int) (size.y / this.session.screenScale);
        this.send(msg);
    }

    @Override
    public void stopCapture() {
        if (this.capturing) {
            this.capturing = false;
            this.send(Message.obtain(null, MSG_STOP_CAPTURE));
        }
    }

    @Override
    public void stop() {
        super.stop();
        this.unbind();
    }

    @Override
    public void onFrameRequest(int viewerWidth, int viewerHeight) {
        // Requests made while not capturing are dropped.
        if (this.capturing) {
            this.send(Message.obtain(null, MSG_REQUEST_FRAME));
        }
    }

    @Override
    public boolean injectMotionEvent(MotionEvent event) {
        // The event travels as the message's obj. The call returns false while no service
        // messenger is set or when sending fails.
        return this.send(Message.obtain(null, MSG_INJECT_MOTION, event));
    }

    @Override
    public boolean injectKeyEvent(KeyEvent event) {
        return this.send(Message.obtain(null, MSG_INJECT_KEY, event));
    }

    public boolean send(Message msg) {
        Messenger target = this.service;
        if (target == null) {
            return false;
        }
        // Every outgoing message carries the reply messenger, so answers land in AddonHandler.
        msg.replyTo = this.replyMessenger;
        try {
            target.send(msg);
            return true;
        } catch (RemoteException e) {
            // A RemoteException is logged and reported as a failed send.
            Logger.error("HelpU", String.format("[Addon] send %d <error : %s>", msg.what, e.toString()));
            return false;
        }
    }

    public void reportPrepared(boolean isPrepared) {
        // Set before the callback, so isPrepared already gives the new answer inside
        // onCoreManagerPrepared.
        this.prepared = isPrepared;
        if (this.listener != null) {
            this.listener.onCoreManagerPrepared(isPrepared);
        }
    }

    public class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.debug("HelpU", String.format("[Addon] connected <%s>", name));
            // A null binder means no messenger can be built, so preparing fails.
            if (binder == null) {
                reportPrepared(false);
                return;
            }
            service = new Messenger(binder);
            send(Message.obtain(null, MSG_REGISTER));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("HelpU", "[Addon] disconnected");
            // bound stays true, so bind will not bind again; with BIND_AUTO_CREATE the binding
            // stays in place and onServiceConnected registers again if the service comes back.
            service = null;
            prepared = false;
        }
    }

    public class AddonHandler extends Handler {
        public AddonHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARED:
                    // A nonzero arg1 means the add-on can capture.
                    reportPrepared(msg.arg1 != 0);
                    break;
                case MSG_FRAME:
                    Bundle frame = msg.getData();
                    // Frames still arriving after stopCapture are dropped because capturing is
                    // already false.
                    if (capturing && listener != null) {
                        listener.onScreenData(frame.getByteArray(KEY_DATA), frame.getInt(KEY_WIDTH),
                                frame.getInt(KEY_HEIGHT), frame.getInt(KEY_STRIDE));
                    }
                    break;
                case MSG_SIZE_CHANGED:
                    if (listener != null) {
                        listener.onScreenSizeChanged(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
