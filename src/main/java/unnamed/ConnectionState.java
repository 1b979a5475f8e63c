package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The helper of the add-on capture modes: while the session runs, the add-on app sends what it has
 * for the agent (raw data) and the state of the phone's audio as broadcasts; this passes them to
 * its listener, which forwards them to the agent. startHelper tells the add-on to begin and
 * stopHelper to end.
 */
public class ConnectionState {
    public static final String ACTION_START_HELPER = "kr.co.helpu.addon.START_HELPER";
    public static final String ACTION_STOP_HELPER = "kr.co.helpu.addon.STOP_HELPER";
    public static final String ACTION_HELPER_DATA = "kr.co.helpu.addon.HELPER_DATA";
    public static final String ACTION_AUDIO_CHANGED = "kr.co.helpu.addon.AUDIO_CHANGED";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_AUDIO_ON = "on";

    public interface Listener {
        void onDataReceived(byte[] data);

        void onAudioChanged(boolean on);
    }

    public final Context context;
    public final Listener listener;
    public BroadcastReceiver receiver;

    public ConnectionState(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public synchronized void startHelper() {
        if (this.receiver != null) {
            return;
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_HELPER_DATA.equals(intent.getAction())) {
                    byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
                    if (data != null) {
                        ConnectionState.this.listener.onDataReceived(data);
                    }
                } else if (ACTION_AUDIO_CHANGED.equals(intent.getAction())) {
                    ConnectionState.this.listener.onAudioChanged(intent.getBooleanExtra(EXTRA_AUDIO_ON, false));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HELPER_DATA);
        filter.addAction(ACTION_AUDIO_CHANGED);
        // The add-on is another app: its broadcasts must be let in.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, filter);
        }
        this.context.sendBroadcast(new Intent(ACTION_START_HELPER).setPackage(RemoteControlManager.getInstance().getAddonPackage()));
    }

    public synchronized void stopHelper() {
        if (this.receiver == null) {
            return;
        }
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
        this.context.sendBroadcast(new Intent(ACTION_STOP_HELPER).setPackage(RemoteControlManager.getInstance().getAddonPackage()));
    }
}
