/*
 * Stand-in for the add-on app's remote control service (package kr.co.helpu.addon.universal),
 * which can't be had here. It speaks the add-on's side of AddonServiceController's Messenger
 * protocol; its screen is the app's own top window (unnamed.AppWindowScreen): it sends that
 * window's frames while the capture runs and dispatches the injected touches and keys to it.
 * SessionHarness (the tests and the start command) binds it as the installed add-on's service.
 */
package kr.co.helpu.addon.universal;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import unnamed.AddonServiceController;
import unnamed.AppWindowScreen;

public class RemoteControlService extends Service {
    private static final long FRAME_INTERVAL_MS = 250L;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onRequest(msg);
        }
    };
    private final Messenger messenger = new Messenger(handler);
    private Messenger client;
    private int width;
    private int height;
    private byte[] lastFrame;
    private boolean capturing;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void onRequest(Message msg) {
        switch (msg.what) {
            case AddonServiceController.MSG_REGISTER:
                client = msg.replyTo;
                reply(Message.obtain(null, AddonServiceController.MSG_PREPARED, 1, 0));
                break;
            case AddonServiceController.MSG_UNREGISTER:
                capturing = false;
                client = null;
                break;
            case AddonServiceController.MSG_START_CAPTURE:
                width = msg.arg1;
                height = msg.arg2;
                lastFrame = null;
                if (!capturing) {
                    capturing = true;
                    handler.post(tick);
                }
                break;
            case AddonServiceController.MSG_STOP_CAPTURE:
                capturing = false;
                handler.removeCallbacks(tick);
                break;
            case AddonServiceController.MSG_REQUEST_FRAME:
                lastFrame = null;
                break;
            case AddonServiceController.MSG_INJECT_MOTION:
                AppWindowScreen.injectMotion((MotionEvent) msg.obj);
                break;
            case AddonServiceController.MSG_INJECT_KEY:
                AppWindowScreen.injectKey((KeyEvent) msg.obj);
                break;
            default:
                break;
        }
    }

    /** A frame goes out when the window changed (or one was asked for). */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            byte[] frame = AppWindowScreen.capture(width, height);
            if (frame != null && !Arrays.equals(frame, lastFrame)) {
                lastFrame = frame;
                Message msg = Message.obtain(null, AddonServiceController.MSG_FRAME);
                Bundle data = new Bundle();
                data.putByteArray(AddonServiceController.KEY_DATA, frame);
                data.putInt(AddonServiceController.KEY_WIDTH, width);
                data.putInt(AddonServiceController.KEY_HEIGHT, height);
                data.putInt(AddonServiceController.KEY_STRIDE, width * 4);
                msg.setData(data);
                reply(msg);
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    private void reply(Message msg) {
        if (client == null) {
            return;
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            client = null;
        }
    }
}
