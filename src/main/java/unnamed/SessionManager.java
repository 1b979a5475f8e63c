package unnamed;

/**
 * The session events of the native engine, handed on by NativeEventDispatcher. The names are the
 * engine's; the comment on each tells the event.
 */
public interface SessionManager {
    /** Connected: the agent joined, with its mobile settings. */
    void onKeyLongPress(short mobileSetting);

    /** The agent asks for the mobile init again. */
    void onKeyUp(short clientId);

    /** The invite's connection failed. */
    void onKeyDown(short clientId);

    /** The agent's viewer changed its size. */
    void onScroll(int width, int height);

    /** The agent rotated the screen: type 1 right, 2 left, 3 absolute, 4 refresh. */
    void onTouch(short clientId, int rotationType, int rotationValue);

    /** A restore attempt ended without a session. */
    void onStart();

    /** Disconnected: the agent ended the session. */
    void onStop();

    /** The session was closed. */
    void onSessionClosed();

    /** The connection was lost: the session is restored. */
    void onPause();

    /** A segment of the session failed. */
    void onResume();

    /** The connect failed while another connection is processing. */
    void onReset();

    /** The agent side is ready. */
    void onCancel();
}
