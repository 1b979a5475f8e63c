package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import remotecontrol.host.addoption.appacesscontrol.LockAppActivity;

/**
 * Watches, while a session is connected, which application comes to the front of the phone (from
 * the usage statistics, every POLL_INTERVAL): each start of another application is reported to the
 * application listener (the session, which tells the agent), and an application the agent has
 * locked is covered by LockAppActivity.
 */
public class ActionTarget {
    public static final long POLL_INTERVAL = 500L;

    /** The one watching now: a newer start takes over from an older one. */
    private static ActionTarget running;

    public final Context context;
    public final MessageSender messageSender;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Set<String> lockedPackages = new HashSet<>();
    public InputController applicationListener;
    public boolean watching = false;
    /** The end of the last period read; 0 while no session is connected. */
    public long lastQueryTime = 0L;
    public String foregroundPackage;

    public final Runnable poll = new Runnable() {
        @Override
        public void run() {
            ActionTarget.this.checkApplications();
            ActionTarget.this.handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public ActionTarget(Context context, MessageSender messageSender) {
        this.context = context;
        this.messageSender = messageSender;
    }

    public void setApplicationListener(InputController listener) {
        this.applicationListener = listener;
    }

    public void startWatching() {
        synchronized (ActionTarget.class) {
            if (running != null && running != this) {
                running.stopWatching();
            }
            running = this;
        }
        this.handler.removeCallbacks(this.poll);
        this.watching = true;
        this.handler.post(this.poll);
    }

    public void stopWatching() {
        synchronized (ActionTarget.class) {
            if (running == this) {
                running = null;
            }
        }
        this.watching = false;
        this.handler.removeCallbacks(this.poll);
    }

    /** The agent's lock: a locked application's start shows the lock screen over it. */
    public void lockApplication(String packageName, boolean locked) {
        synchronized (this.lockedPackages) {
            if (locked) {
                this.lockedPackages.add(packageName);
            } else {
                this.lockedPackages.remove(packageName);
            }
        }
    }

    public boolean isLocked(String packageName) {
        synchronized (this.lockedPackages) {
            return this.lockedPackages.contains(packageName);
        }
    }

    /** Reads the applications that came to the front since the last look. */
    public void checkApplications() {
        if (!RemoteControlManager.getInstance().connectedFlag.get()) {
            this.lastQueryTime = 0L;
            this.foregroundPackage = null;
            return;
        }
        long now = System.currentTimeMillis();
        if (this.lastQueryTime == 0L) {
            this.lastQueryTime = now;
            return;
        }
        UsageStatsManager usageStats = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStats.queryEvents(this.lastQueryTime, now);
        this.lastQueryTime = now;
        if (events == null) {
            return;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                onActivityResumed(event.getPackageName(), event.getClassName());
            }
        }
    }

    /** Only a change of the application in front counts as a start; this app's own screens don't. */
    public void onActivityResumed(String packageName, String className) {
        if (packageName == null || packageName.equals(this.foregroundPackage)) {
            return;
        }
        this.foregroundPackage = packageName;
        if (packageName.equals(this.context.getPackageName())) {
            return;
        }
        if (this.applicationListener != null) {
            this.applicationListener.onApplicationStarted(className != null
                    ? new ComponentName(packageName, className).flattenToString() : packageName);
        }
        if (isLocked(packageName)) {
            Logger.debug("HelpU", String.format("[Main] locked application started <package : %s>", packageName));
            Intent intent = new Intent(this.context, LockAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }
}
