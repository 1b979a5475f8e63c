package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

/**
 * The agent's touches and keys (the INPUT commands that NativeEventDispatcher hands on), put on
 * the phone through the capture manager of the session while the session runs. The agent's
 * coordinates are on the captured frame; they are scaled to the screen with the manager's control
 * scale (RemoteControlManager screenScale or controlScale).
 */
public class CaptureHandler {
    /** Fields: x, y (int, on the captured frame). */
    public static final int INPUT_TOUCH_DOWN = 1;
    public static final int INPUT_TOUCH_MOVE = 2;
    public static final int INPUT_TOUCH_UP = 3;
    /** Field: the Android key code (int). */
    public static final int INPUT_KEY_DOWN = 4;
    public static final int INPUT_KEY_UP = 5;

    public final Context context;
    public final ActionTarget actionTarget;
    public final Handler handler;
    public final RemoteControlManager session = RemoteControlManager.getInstance();
    public volatile BaseCaptureManager coreManager;
    public volatile boolean capturing = false;
    /** When the touch that is down began; 0 while no touch is down. */
    public long downTime = 0L;
    public float lastX;
    public float lastY;

    public CaptureHandler(Context context, ActionTarget actionTarget, Handler handler) {
        this.context = context;
        this.actionTarget = actionTarget;
        this.handler = handler;
    }

    public void setCoreManager(BaseCaptureManager coreManager) {
        this.coreManager = coreManager;
    }

    /** The session started: the agent's input is taken from now on. */
    public void startCapture() {
        this.capturing = true;
    }

    /** The session ended: a touch still down is lifted, and further input is dropped. */
    public synchronized void stopCapture() {
        if (this.downTime != 0L) {
            this.injectTouch(MotionEvent.ACTION_UP, this.lastX, this.lastY);
        }
        this.capturing = false;
    }

    public synchronized void onInput(short connectionId, int command, PacketReader data) throws IOException {
        if (!this.capturing || this.coreManager == null) {
            Logger.debug("HelpU", String.format("[Native -> Main] input %d dropped: no capture", command));
            return;
        }
        switch (command) {
            case INPUT_TOUCH_DOWN:
                this.onTouch(MotionEvent.ACTION_DOWN, data);
                break;
            case INPUT_TOUCH_MOVE:
                this.onTouch(MotionEvent.ACTION_MOVE, data);
                break;
            case INPUT_TOUCH_UP:
                this.onTouch(MotionEvent.ACTION_UP, data);
                break;
            case INPUT_KEY_DOWN:
                this.injectKey(KeyEvent.ACTION_DOWN, data.readInt());
                break;
            case INPUT_KEY_UP:
                this.injectKey(KeyEvent.ACTION_UP, data.readInt());
                break;
            default:
                Logger.debug("HelpU", String.format("[Native -> Main] unknown input <command : %d>", command));
                break;
        }
    }

    public void onTouch(int action, PacketReader data) throws IOException {
        float scale = this.coreManager.getControlScale();
        float x = data.readInt() * scale;
        float y = data.readInt() * scale;
        // A move or release without a touch down has nothing to act on.
        if (action != MotionEvent.ACTION_DOWN && this.downTime == 0L) {
            return;
        }
        this.injectTouch(action, x, y);
    }

    public void injectTouch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            this.downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(this.downTime, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        this.lastX = x;
        this.lastY = y;
        if (action == MotionEvent.ACTION_UP) {
            this.downTime = 0L;
        }
        boolean injected = this.coreManager.injectMotionEvent(event);
        Logger.debug("HelpU", String.format("[Main] touch <action : %d><x : %f><y : %f><injected : %b>", action, x, y, injected));
    }

    public void injectKey(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD);
        boolean injected = this.coreManager.injectKeyEvent(event);
        Logger.debug("HelpU", String.format("[Main] key <action : %d><keyCode : %d><injected : %b>", action, keyCode, injected));
    }
}
