package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import remotecontrol.host.network.kms.JniRSA;

/**
 * The client of the relay (key management) server. It connects to the server of the start link or,
 * without one, of the setting, exchanges RSA keys with it, sends the access code (or, to restore, the
 * session id) encrypted with the server's key, and learns the session: its id, the agent's port and
 * the token, which the server encrypts with this client's key. Lines of text, one per message:
 * HELLO key url / KEY key / AUTH code or RESTORE id / SESSION id port token name tel or ERROR code.
 */
public class KmsClient {
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int ERROR_CONNECTING = 1;

    public final Context context;
    public ConnectionListener callback;
    private volatile Socket socket;
    private BufferedReader in;
    private volatile PrintWriter out;
    private volatile boolean stopped;
    private JniRSA rsa;
    private String serverKey;

    public KmsClient(Context context) {
        this.context = context;
    }

    public void setCallback(ConnectionListener callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && current.isConnected() && !current.isClosed();
    }

    /**
     * Sends the access code on a thread of its own. The callback hears the status (0 or the
     * server's error) and, when the session is known, is asked to invite the agent; after a stop,
     * nothing.
     */
    public void startConnect(final int accessCode, final boolean restore) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = authenticate("AUTH", accessCode);
                Logger.debug("HelpU", String.format("[KMS -> Main] access code <status : %d>", status));
                if (callback != null && !stopped) {
                    callback.onSessionStatus(status);
                    if (status == 0) {
                        callback.onDefaultConnect();
                    }
                }
            }
        }, "kms-connect").start();
    }

    /** Asks the server for the session again; 0 when it still stands. */
    public int connectAndAuthenticate(int sessionId, boolean restore) {
        return authenticate(restore ? "RESTORE" : "AUTH", sessionId);
    }

    /** Tells the server that the session stops; the connect thread reports nothing after it. */
    public void requestStop() {
        stopped = true;
        PrintWriter writer = out;
        if (writer != null) {
            writer.println("STOP");
        }
    }

    /** Closes the connection at once, also while the connect thread waits on it. */
    public void disconnect() {
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                Logger.error("HelpU", String.format("[KMS] disconnect <error : %s>", e.toString()));
            }
        }
    }

    private synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        RemoteControlManager state = RemoteControlManager.getInstance();
        String address = state.getServerAddress(context);
        Socket connection = new Socket();
        socket = connection;
        if (stopped) {
            connection.close();
        }
        connection.connect(new InetSocketAddress(address, state.getServerPort(context)), CONNECT_TIMEOUT);
        in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(connection.getOutputStream(), true);
        if (state.mAp2pAddress.isEmpty()) {
            state.mAp2pAddress = address;
        }
        rsa = new JniRSA();
        rsa.generateKeys();
        out.println("HELLO " + rsa.getPublicKey() + " " + (state.mUrlAddress.isEmpty() ? "-" : state.mUrlAddress));
        String answer = in.readLine();
        if (answer == null || !answer.startsWith("KEY ")) {
            throw new IOException("no key from the server: " + answer);
        }
        serverKey = answer.substring(4);
    }

    /**
     * Returns 0 when the server gave the session (its fields are then set), the server's error
     * code, or 1 when the server can't be reached or answers nothing that is understood.
     */
    private int authenticate(String request, int value) {
        try {
            String answer;
            synchronized (this) {
                connect();
                out.println(request + " " + rsa.RSAEncrypt(String.valueOf(value), serverKey));
                answer = in.readLine();
            }
            if (answer == null) {
                disconnect();
                if (callback != null && !stopped) {
                    callback.onServerDisconnected();
                }
                return ERROR_CONNECTING;
            }
            String[] parts = answer.split(" ");
            if (parts[0].equals("ERROR") && parts.length > 1) {
                return Integer.parseInt(parts[1]);
            }
            if (!parts[0].equals("SESSION") || parts.length < 6) {
                return ERROR_CONNECTING;
            }
            RemoteControlManager state = RemoteControlManager.getInstance();
            state.sessionId = Integer.parseInt(parts[1]);
            state.securePort = state.mAp2pPort > 0 ? state.mAp2pPort : Integer.parseInt(parts[2]);
            state.lastToken = rsa.RSADecrypt(parts[3], rsa.getPrivateKey());
            state.lastSession = parts[1];
            state.agentName = URLDecoder.decode(parts[4], "UTF-8");
            state.agentTel = URLDecoder.decode(parts[5], "UTF-8");
            return 0;
        } catch (IOException | RuntimeException | LinkageError e) {
            Logger.error("HelpU", String.format("[KMS] %s <error : %s>", request, e.toString()));
            disconnect();
            return ERROR_CONNECTING;
        }
    }
}
