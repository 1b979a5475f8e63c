package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import remotecontrol.host.Native.NativeHost;

/**
 * Receives what the native engine reports and hands each event to its listener: the session
 * (RemoteSessionManager), the device input (CaptureHandler), the drawing (MediaManager), the chat
 * (Notifier), the commands (ControlHandler) and the file transfer (RemoteConfig). Each frame's
 * payload is a connection id followed by PacketBuilder fields; the four command kinds start their
 * fields with the command's code.
 */
public class NativeEventDispatcher {
    public SessionManager sessionListener;
    public CaptureHandler deviceListener;
    public MediaManager touchListener;
    public Notifier messageListener;
    public ControlHandler commandListener;
    public RemoteConfig controlListener;

    public void setSessionListener(SessionManager listener) {
        this.sessionListener = listener;
    }

    public void setDeviceListener(CaptureHandler listener) {
        this.deviceListener = listener;
    }

    public void setTouchListener(MediaManager listener) {
        this.touchListener = listener;
    }

    public void setMessageListener(Notifier listener) {
        this.messageListener = listener;
    }

    public void setCommandListener(ControlHandler listener) {
        this.commandListener = listener;
    }

    public void setControlListener(RemoteConfig listener) {
        this.controlListener = listener;
    }

    /** The engine could not reach the agent. */
    public void onConnectFailed() {
        if (sessionListener != null) {
            sessionListener.onInviteFailed((short) 0);
        }
    }

    /** The connection to the agent ended while the session ran. */
    public void onConnectionLost() {
        if (sessionListener != null) {
            sessionListener.onConnectionLost();
        }
    }

    public void dispatch(int type, byte[] payload) {
        short connectionId = (short) ByteBuffer.wrap(payload, 0, 4).getInt();
        PacketReader data = new PacketReader(Arrays.copyOfRange(payload, 4, payload.length));
        try {
            switch (type) {
                case NativeHost.CONNECTED:
                    sessionListener.onConnected((short) data.readInt());
                    break;
                case NativeHost.VIEWER_SIZE:
                    sessionListener.onViewerSizeChanged(data.readInt(), data.readInt());
                    break;
                case NativeHost.ROTATE:
                    sessionListener.onScreenRotateByAgent(connectionId, data.readInt(), data.readInt());
                    break;
                case NativeHost.REQUEST_INIT:
                    sessionListener.onInitRequested(connectionId);
                    break;
                case NativeHost.END:
                    sessionListener.onDisconnected();
                    break;
                case NativeHost.AGENT_CHAT:
                    if (messageListener != null) {
                        messageListener.onAgentMessage(data.readString());
                    }
                    break;
                case NativeHost.COMMAND:
                    if (commandListener != null) {
                        commandListener.onCommand(connectionId, data.readInt(), data);
                    }
                    break;
                case NativeHost.FILE:
                    if (controlListener != null) {
                        controlListener.onFileCommand(connectionId, data.readInt(), data);
                    }
                    break;
                case NativeHost.INPUT:
                    if (deviceListener != null) {
                        deviceListener.onInput(connectionId, data.readInt(), data);
                    }
                    break;
                case NativeHost.DRAW:
                    if (touchListener != null) {
                        touchListener.onDraw(connectionId, data.readInt(), data);
                    }
                    break;
                default:
                    Logger.debug("HelpU", String.format("[Native -> Main] unknown event <type : %d>", type));
                    break;
            }
        } catch (IOException | RuntimeException e) {
            // A failed event is the event's alone: the connection goes on
            Logger.error("HelpU", String.format("[Native -> Main] event %d <error : %s>", type, e.toString()));
        }
    }
}
