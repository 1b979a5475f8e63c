package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import remotecontrol.host.R;

/**
 * The session's prompt to the user: a line at the top of the screen, over every app, telling that
 * the screen is shared with the agent. It shows for the whole session (Option.CONINUE) from its
 * start, until the user taps it away; after that, each change of the shared screen's size shows it
 * again for a few seconds (Option.ONCE). Which one shows is the listener's answer to
 * onPromptResult: option 1 continuous, 2 once; cancelFlag is 1 when the user closed the prompt.
 */
public class PromptManager {
    public static final long ONCE_DURATION = 4000L;

    public enum Option {
        CONINUE,
        ONCE
    }

    public interface SettingsListener {
        void onPromptResult(int option, int cancelFlag);
    }

    public final Context context;
    public final SettingsListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WindowManager windowManager;
    public TextView promptView;
    public boolean started = false;
    public boolean cancelled = false;
    public int width = 0;
    public int height = 0;
    public final Runnable hideOnce = new Runnable() {
        @Override
        public void run() {
            PromptManager.this.removePrompt();
        }
    };

    public PromptManager(Context context, SettingsListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The session started: the prompt shows until the user closes it. */
    public void startPrompts() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                PromptManager.this.started = true;
                PromptManager.this.cancelled = false;
                PromptManager.this.listener.onPromptResult(1, 0);
            }
        });
    }

    /** The session ended: no more prompts. */
    public void clearPrompts() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                PromptManager.this.started = false;
                PromptManager.this.removePrompt();
            }
        });
    }

    /** The shared screen's size changed: a prompt the user closed shows once more. */
    public void onResultSize(final int width, final int height) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                boolean changed = width != PromptManager.this.width || height != PromptManager.this.height;
                PromptManager.this.width = width;
                PromptManager.this.height = height;
                if (PromptManager.this.started && PromptManager.this.cancelled && changed) {
                    PromptManager.this.listener.onPromptResult(2, 1);
                }
            }
        });
    }

    public void showPrompt(final Option option) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PromptManager.this.started) {
                    return;
                }
                PromptManager.this.addPrompt();
                PromptManager.this.handler.removeCallbacks(PromptManager.this.hideOnce);
                if (option == Option.ONCE) {
                    PromptManager.this.handler.postDelayed(PromptManager.this.hideOnce, ONCE_DURATION);
                }
            }
        });
    }

    private void addPrompt() {
        if (this.promptView != null) {
            return;
        }
        TextView view = new TextView(this.context);
        view.setText(R.string.notification_sharing);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC1565C0);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptManager.this.cancelled = true;
                PromptManager.this.removePrompt();
                PromptManager.this.listener.onPromptResult(0, 1);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            this.windowManager.addView(view, params);
            this.promptView = view;
        } catch (RuntimeException e) {
            Logger.error("HelpU", String.format("[Main] showPrompt <error : %s>", e.toString()));
        }
    }

    private void removePrompt() {
        this.handler.removeCallbacks(this.hideOnce);
        if (this.promptView != null) {
            this.windowManager.removeViewImmediate(this.promptView);
            this.promptView = null;
        }
    }
}
