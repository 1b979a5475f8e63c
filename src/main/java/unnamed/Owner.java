package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * What a TimeoutController works for: its handler, its clock and its settings, and whether it is
 * active. It is used on its handler's thread only.
 */
public class Owner {
    public interface Clock {
        long now();
    }

    private final Handler handler;
    private final Clock clock;
    private final RemoteControlManager settings;
    public boolean active;

    public Owner(Handler handler, Clock clock, RemoteControlManager settings) {
        this.handler = handler;
        this.clock = clock;
        this.settings = settings;
    }

    public static Handler getHandler(Owner owner) {
        return owner.handler;
    }

    public Clock getClock() {
        return clock;
    }

    public RemoteControlManager getSettings() {
        return settings;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void verifyState() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("used off its handler's thread");
        }
    }
}
