/*
 * Stand-in for the native remote-support engine behind this JNI bridge (the engine's library can't
 * be had). Instead of the engine's relay protocol it carries the session over one TCP connection on
 * this machine to the agent stand-in (stubs/agent): each frame is its type, its length and a payload
 * written as a PacketBuilder (connection id and tagged fields). What the agent sends is handed to the
 * NativeEventDispatcher, as the engine's callbacks would be. Between a true FLAG (the user's Pause)
 * and a false one it sends no screen data; on the false one it sends the latest screen again.
 */
package remotecontrol.host.Native;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import unnamed.Logger;
import unnamed.NativeEventDispatcher;
import unnamed.PacketBuilder;
import unnamed.RemoteControlManager;
import unnamed.SupportConfig;

public class NativeHost {
    // Frames the host sends
    public static final int HELLO = 1;
    public static final int MOBILE_INIT = 3;
    public static final int ROTATION = 4;
    public static final int QUALITY = 5;
    public static final int MODE = 6;
    public static final int FLAG = 7;
    public static final int RAW = 8;
    public static final int APP_REMOVED = 9;
    public static final int CONTROL = 10;
    public static final int SCREEN = 11;
    public static final int CHAT = 12;
    public static final int SCALE = 13;
    public static final int INVITE = 14;
    public static final int DUMMY = 15;
    public static final int STOP = 16;
    public static final int ANGLE = 17;
    // Frames the agent sends
    public static final int CONNECTED = 101;
    public static final int VIEWER_SIZE = 102;
    public static final int ROTATE = 103;
    public static final int REQUEST_INIT = 104;
    public static final int END = 105;
    public static final int AGENT_CHAT = 106;
    public static final int COMMAND = 107;
    public static final int FILE = 108;
    public static final int INPUT = 109;
    public static final int DRAW = 110;

    public static final int CONNECT_TIMEOUT = 5000;

    private final Context context;
    private NativeEventDispatcher listener;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean running;
    private boolean paused;
    private byte[] lastScreen;

    public NativeHost(Context context) {
        this.context = context;
    }

    public void setEventListener(NativeEventDispatcher listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Connects to the session's agent (the relay's address, or the start link's, at the session's
     * port) unless connected, and says hello with the session's id and token. flag 1 is a restore.
     */
    public synchronized void startSupport(SupportConfig config) {
        RemoteControlManager session = RemoteControlManager.getInstance();
        if (!running) {
            try {
                Socket connection = new Socket();
                connection.connect(new InetSocketAddress(session.mAp2pAddress, config.securePort), CONNECT_TIMEOUT);
                socket = connection;
                out = new DataOutputStream(connection.getOutputStream());
                running = true;
                startReader(connection);
            } catch (IOException e) {
                Logger.error("HelpU", String.format("[Native] connect <error : %s>", e.toString()));
                if (listener != null) {
                    listener.onConnectFailed();
                }
                return;
            }
        }
        PacketBuilder hello = new PacketBuilder(session.sessionId);
        hello.writeString(session.lastToken).writeInt(config.flag).writeInt(config.rotation)
                .writeInt(config.captureInfo).writeInt(config.cryptFlag).writeInt(config.addonFlag)
                .writeInt(config.lollipopFlag).writeInt(config.lastStatus).writeInt(config.lastMode)
                .writeString(config.pendingMessage == null ? "" : config.pendingMessage);
        send(HELLO, hello.toByteArray());
    }

    public void startInviteAgent(int connectionType) {
        send(INVITE, new PacketBuilder(0).writeInt(connectionType).toByteArray());
    }

    public void startDummyConnection(int connectionType) {
        send(DUMMY, new PacketBuilder(0).writeInt(connectionType).toByteArray());
    }

    /** Tells the agent that the host stops the session. */
    public void stopAnySupport() {
        send(STOP, new PacketBuilder(0).toByteArray());
    }

    /** Closes the connection; the agent sees it end. */
    public synchronized void stopSupport() {
        running = false;
        paused = false;
        lastScreen = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error("HelpU", String.format("[Native] close <error : %s>", e.toString()));
            }
            socket = null;
            out = null;
        }
    }

    public void setRotation(int angle) {
        send(ANGLE, new PacketBuilder(0).writeInt(angle).toByteArray());
    }

    public void setScalePercent(int percent) {
        send(SCALE, new PacketBuilder(0).writeInt(percent).toByteArray());
    }

    /** A frame of the screen: its width, height and row stride (or format), then its pixels. */
    public void SetScreenData(byte[] data, int width, int height, int stride) {
        byte[] screen = new PacketBuilder(0).writeInt(width).writeInt(height).writeInt(stride).writeBytes(data).toByteArray();
        synchronized (this) {
            lastScreen = screen;
            if (!paused) {
                send(SCREEN, screen);
            }
        }
    }

    /** Sends one frame; without a connection it is dropped. */
    public synchronized void send(int type, byte[] payload) {
        if (type == FLAG) {
            // the flag is the payload's last byte: true pauses the screen
            paused = payload[payload.length - 1] != 0;
        }
        if (out == null) {
            Logger.debug("HelpU", String.format("[Native] not connected, frame %d dropped", type));
            return;
        }
        try {
            out.writeInt(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            Logger.error("HelpU", String.format("[Native] send <error : %s>", e.toString()));
        }
        if (type == FLAG && !paused && lastScreen != null) {
            send(SCREEN, lastScreen);
        }
    }

    /**
     * Hands each frame of the agent to the dispatcher. A connection that ends while the session
     * runs is lost: the dispatcher is told, and the session tries to restore it.
     */
    private void startReader(final Socket connection) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(connection.getInputStream());
                    while (true) {
                        int type = in.readInt();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        if (listener != null) {
                            listener.dispatch(type, payload);
                        }
                    }
                } catch (IOException e) {
                    boolean lost;
                    synchronized (NativeHost.this) {
                        lost = running && socket == connection;
                        if (lost) {
                            running = false;
                            out = null;
                            socket = null;
                        }
                    }
                    if (lost && listener != null) {
                        Logger.debug("HelpU", "[Native] connection lost");
                        listener.onConnectionLost();
                    }
                }
            }
        }, "native-host-reader");
        reader.setDaemon(true);
        reader.start();
    }
}
