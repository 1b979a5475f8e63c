package unnamed;

/**
 * The chat screen: it is handed each new message of the session (type as ChatRecord draws it), on
 * whatever thread the message arrived.
 */
public interface MessageListener {
    void onChatMessage(int type, String message);
}
