package unnamed;

/**
 * The session events of the native engine, handed on by NativeEventDispatcher.
 */
public interface SessionManager {
    /** Connected: the agent joined, with its mobile settings. */
    void onConnected(short mobileSetting);

    /** The agent asks for the mobile init again. */
    void onInitRequested(short clientId);

    /** The invite's connection failed. */
    void onInviteFailed(short clientId);

    /** The agent's viewer changed its size. */
    void onViewerSizeChanged(int width, int height);

    /** The agent rotated the screen: type 1 right, 2 left, 3 absolute, 4 refresh. */
    void onScreenRotateByAgent(short clientId, int rotationType, int rotationValue);

    /** A restore attempt ended without a session. */
    void onRestoreFailed();

    /** Disconnected: the agent ended the session. */
    void onDisconnected();

    /** The session was closed. */
    void onSessionClosed();

    /** The connection was lost: the session is restored. */
    void onConnectionLost();

    /** A segment of the session failed. */
    void onSegmentFailed();

    /** The connect failed while another connection is processing. */
    void onConnectBusy();

    /** The agent side is ready. */
    void onCtosReady();
}
