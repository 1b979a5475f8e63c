package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

import remotecontrol.host.draw.DrawView;
import remotecontrol.host.draw.LaserPointerView;
import remotecontrol.host.draw.TouchView;

/**
 * What the agent shows over the phone's screen: the strokes and shapes it draws (DrawView), its
 * laser pointer (LaserPointerView) and the point it touches (TouchView), in one overlay window that
 * lets every touch through to the apps below. The agent's DRAW commands arrive on the connection's
 * thread and are applied on the handler's thread; their coordinates are on the captured frame, as
 * the agent sees it, and are scaled to the screen with the capture's scale (screenScale), as the
 * agent's touches are.
 * <p>
 * The video is the overlay: startVideo adds the window, resumeVideo shows it, stopVideo hides it
 * and wipes what the agent drew, releaseMedia removes it. The audio is the session's audio focus,
 * which lets other apps' sound step aside: startAudio prepares it, resumeMedia takes it,
 * pauseMedia gives it back and stopAudio drops it.
 */
public class MediaManager {
    // The agent's drawing commands (the first field of a DRAW frame)
    /** int type, int x, int y, int x2, int y2: type 3 a stroke's point, 4 the stroke's end, 7 an oval, 8 a rectangle, others a line. */
    public static final int DRAW_EVENT = 1;
    /** int color, as the agent gives it (blue in the low byte) */
    public static final int DRAW_COLOR = 2;
    /** int width */
    public static final int DRAW_WIDTH = 3;
    public static final int DRAW_CLEAR = 4;
    /** int x, int y */
    public static final int LASER_POSITION = 5;
    public static final int LASER_HIDE = 6;
    /** int x, int y */
    public static final int TOUCH_POSITION = 7;
    public static final int TOUCH_HIDE = 8;

    public final Context context;
    public final Handler handler;
    public final WindowManager windowManager;
    public final AudioManager audioManager;
    public final RemoteControlManager session = RemoteControlManager.getInstance();
    public FrameLayout overlay;
    public DrawView drawView;
    public LaserPointerView laserPointerView;
    public TouchView touchView;
    public boolean attached = false;
    public AudioFocusRequest audioFocusRequest;
    public boolean audioFocused = false;

    public MediaManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** A DRAW frame of the agent; runs on the connection's thread. */
    public void onDraw(short connectionId, int command, PacketReader data) throws IOException {
        switch (command) {
            case DRAW_EVENT: {
                final byte type = (byte) data.readInt();
                final float x = data.readInt() * this.session.screenScale;
                final float y = data.readInt() * this.session.screenScale;
                final float x2 = data.hasMore() ? data.readInt() * this.session.screenScale : x;
                final float y2 = data.hasMore() ? data.readInt() * this.session.screenScale : y;
                post(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.this.drawView.addEvent(type, x, y, x2, y2, 0.0F, 0);
                        MediaManager.this.drawView.invalidate();
                    }
                });
                break;
            }
            case DRAW_COLOR: {
                final int color = data.readInt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.this.drawView.setColor(color);
                    }
                });
                break;
            }
            case DRAW_WIDTH: {
                final int width = data.readInt();
                post(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.this.drawView.setStrokeWidth(width);
                    }
                });
                break;
            }
            case DRAW_CLEAR:
                post(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.this.drawView.clear();
                        MediaManager.this.drawView.invalidate();
                    }
                });
                break;
            case LASER_POSITION:
            case TOUCH_POSITION: {
                final short x = (short) (data.readInt() * this.session.screenScale);
                final short y = (short) (data.readInt() * this.session.screenScale);
                final boolean laser = command == LASER_POSITION;
                post(new Runnable() {
                    @Override
                    public void run() {
                        View view;
                        if (laser) {
                            MediaManager.this.laserPointerView.setPosition(x, y);
                            view = MediaManager.this.laserPointerView;
                        } else {
                            MediaManager.this.touchView.setPosition(x, y);
                            view = MediaManager.this.touchView;
                        }
                        view.invalidate();
                    }
                });
                break;
            }
            case LASER_HIDE:
            case TOUCH_HIDE: {
                final boolean laser = command == LASER_HIDE;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (laser) {
                            MediaManager.this.laserPointerView.hide();
                            MediaManager.this.laserPointerView.invalidate();
                        } else {
                            MediaManager.this.touchView.hide();
                            MediaManager.this.touchView.invalidate();
                        }
                    }
                });
                break;
            }
            default:
                Logger.debug("HelpU", String.format("[Native -> Main] unknown draw command <command : %d>", command));
                break;
        }
    }

    /** Runs on the handler's thread once the views exist. */
    private void post(final Runnable task) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MediaManager.this.createViews();
                task.run();
            }
        });
    }

    private void createViews() {
        if (this.overlay != null) {
            return;
        }
        this.overlay = new FrameLayout(this.context);
        this.drawView = new DrawView(this.context);
        this.laserPointerView = new LaserPointerView(this.context);
        this.touchView = new TouchView(this.context);
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.overlay.addView(this.drawView, fill);
        this.overlay.addView(this.touchView, new FrameLayout.LayoutParams(fill));
        this.overlay.addView(this.laserPointerView, new FrameLayout.LayoutParams(fill));
        this.overlay.setVisibility(View.GONE);
    }

    /** Adds the overlay window over the whole screen, hidden until resumeVideo. */
    public void startVideo() {
        createViews();
        if (this.attached) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        try {
            this.windowManager.addView(this.overlay, params);
            this.attached = true;
        } catch (RuntimeException e) {
            // Without the overlay permission the agent's drawing can't be shown.
            Logger.error("HelpU", String.format("[Main] startVideo <error : %s>", e.toString()));
        }
    }

    public void resumeVideo() {
        createViews();
        this.overlay.setVisibility(View.VISIBLE);
    }

    /** Hides the overlay, with the pointer and touch point, and wipes what the agent drew. */
    public void stopVideo() {
        if (this.overlay == null) {
            return;
        }
        this.overlay.setVisibility(View.GONE);
        this.laserPointerView.hide();
        this.touchView.hide();
        this.drawView.clear();
        this.drawView.invalidate();
    }

    public void releaseMedia() {
        if (this.attached) {
            this.windowManager.removeViewImmediate(this.overlay);
            this.attached = false;
        }
    }

    public void startAudio() {
        if (this.audioFocusRequest == null) {
            this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                    .build();
        }
    }

    public void resumeMedia() {
        if (this.audioFocusRequest != null && !this.audioFocused) {
            this.audioFocused = this.audioManager.requestAudioFocus(this.audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public void pauseMedia() {
        if (this.audioFocused) {
            this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
            this.audioFocused = false;
        }
    }

    public void stopAudio() {
        pauseMedia();
        this.audioFocusRequest = null;
    }
}
