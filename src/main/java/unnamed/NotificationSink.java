package unnamed;

import java.util.ArrayList;

/**
 * What the screens and the command handlers ask of the session's chat and notices (Notifier).
 */
public interface NotificationSink {
    void setListener(MessageListener listener);

    void sendMessage(String text, int type);

    void saveEntry(String text, int type);

    ArrayList<ChatRecord> loadMessages();

    void showMessage(String text);

    void show(String text);
}
