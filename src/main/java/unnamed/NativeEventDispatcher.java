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
    public CaptureHandler inputListener;
    public MediaManager drawListener;
    public Notifier messageListener;
    public ControlHandler commandListener;
    public RemoteConfig fileListener;

    public void setSessionListener(SessionManager listener) {
        this.sessionListener = listener;
    }

    public void setInputListener(CaptureHandler listener) {
        this.inputListener = listener;
    }

    public void setDrawListener(MediaManager listener) {
        this.drawListener = listener;
    }

    public void setMessageListener(Notifier listener) {
        this.messageListener = listener;
    }

    public void setCommandListener(ControlHandler listener) {
        this.commandListener = listener;
    }

    public void setFileListener(RemoteConfig listener) {
        this.fileListener = listener;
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
                    if (fileListener != null) {
                        fileListener.onFileCommand(connectionId, data.readInt(), data);
                    }
                    break;
                case NativeHost.INPUT:
                    if (inputListener != null) {
                        inputListener.onInput(connectionId, data.readInt(), data);
                    }
                    break;
                case NativeHost.DRAW:
                    if (drawListener != null) {
                        drawListener.onDraw(connectionId, data.readInt(), data);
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
