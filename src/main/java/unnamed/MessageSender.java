package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import remotecontrol.host.Native.NativeHost;

/**
 * What the host sends the agent, through the native engine. Everything goes out in order on one
 * sender thread; queued control packets are dropped while the sender is stopped, between the end
 * of a session and the next start (reset).
 */
public class MessageSender implements NativePacketSender {
    public final NativeHost nativeHost;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "message-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean stopped = false;

    public MessageSender(NativeHost nativeHost) {
        this.nativeHost = nativeHost;
    }

    private void send(final int type, final PacketBuilder packet) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                nativeHost.send(type, packet.toByteArray());
            }
        });
    }

    @Override
    public void enqueue(PacketBuilder packet) {
        if (!stopped) {
            send(NativeHost.CONTROL, packet);
        }
    }

    public void reset() {
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }

    /** The phone's screen size and what it is, when the session starts or the agent asks again. */
    public void sendMobileInit(Context context, int width, int height, boolean again) {
        PacketBuilder packet = new PacketBuilder(0);
        packet.writeInt(width).writeInt(height).writeBoolean(again).writeString(Build.MANUFACTURER)
                .writeString(Build.MODEL).writeString(Build.VERSION.RELEASE).writeInt(AppUtil.getRotation(context));
        send(NativeHost.MOBILE_INIT, packet);
    }

    /** The screen's mode: 1/2 portrait/landscape, 3/4 the same turned by 180 degrees. */
    public void sendRotation(byte mode) {
        send(NativeHost.ROTATION, new PacketBuilder(0).writeInt(mode));
    }

    /** 1 while the screen is off (secure), 0 when it is on again. */
    public void sendQuality(byte quality) {
        send(NativeHost.QUALITY, new PacketBuilder(0).writeInt(quality));
    }

    public void sendMode(byte mode) {
        send(NativeHost.MODE, new PacketBuilder(0).writeInt(mode));
    }

    public void sendBooleanFlag(boolean flag) {
        send(NativeHost.FLAG, new PacketBuilder(0).writeBoolean(flag));
    }

    public void sendRawData(byte[] data) {
        send(NativeHost.RAW, new PacketBuilder(0).writeBytes(data));
    }

    public void sendApplicationRemoved(String packageName, Context context) {
        send(NativeHost.APP_REMOVED, new PacketBuilder(0).writeString(packageName));
    }

    public void sendChat(String text) {
        send(NativeHost.CHAT, new PacketBuilder(0).writeString(text));
    }
}
