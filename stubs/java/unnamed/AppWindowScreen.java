/*
 * Stand-in for the phone's screen and its input, where neither can be had (under Robolectric):
 * the screen is the app's own top window. Frames are drawn from its decor view; touches and keys
 * are dispatched to it. Used by the stand-ins of the capture (WindowFrameSource) and of the
 * add-on app's service.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class AppWindowScreen {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppWindowScreen() {
    }

    /** The app's window on top: the last opened activity that is still open. */
    public static Activity topActivity() {
        ArrayList<Activity> activities = RemoteControlManager.getInstance().activities;
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.getWindow() != null) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * The screen as one frame of width x height RGBA pixels (the screen scaled to that size), or
     * null without a window. Runs on the main thread.
     */
    public static byte[] capture(int width, int height) {
        Activity activity = topActivity();
        if (activity == null || width <= 0 || height <= 0) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        Point screen = AppUtil.getScreenSize(activity);
        Point origin = AppUtil.getViewLocation(decor);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / screen.x, (float) height / screen.y);
        canvas.translate(origin.x, origin.y);
        decor.draw(canvas);
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        bitmap.recycle();
        return pixels.array();
    }

    /** Dispatches a touch in screen coordinates to the window under it, on the main thread. */
    public static boolean injectMotion(final MotionEvent event) {
        final Activity activity = topActivity();
        if (activity == null) {
            return false;
        }
        final MotionEvent copy = MotionEvent.obtain(event);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Point origin = AppUtil.getViewLocation(activity.getWindow().getDecorView());
                copy.offsetLocation(-origin.x, -origin.y);
                activity.dispatchTouchEvent(copy);
                copy.recycle();
            }
        });
        return true;
    }

    /** Dispatches a key to the window, on the main thread. */
    public static boolean injectKey(final KeyEvent event) {
        final Activity activity = topActivity();
        if (activity == null) {
            return false;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                activity.dispatchKeyEvent(event);
            }
        });
        return true;
    }
}
