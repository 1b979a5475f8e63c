package unnamed;

/**
 * What KmsClient reports to its callback.
 */
public interface ConnectionListener {
    /** 0 when the server accepted the access code, else the error: 1 invalid, 2 busy, 4 licence. */
    void onSessionStatus(int reason);

    /** The server's connection ended. */
    void onServerDisconnected();

    /** The session is known: the agent is invited on the default connection. */
    void onDefaultConnect();
}
