package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import remotecontrol.host.R;

/**
 * The session's chat and notices. It keeps the session's messages in order, hands each new one to
 * the chat screen's MessageListener, sends the user's messages to the agent, and when a session
 * ends with "save chat" on, stores the session's title and messages in ChatDatabase. Its notices
 * (the session notice while connected, and short notices) are posted on the service's handler.
 */
public class Notifier implements NotificationSink {
    /** The session notice's notification id (the foreground one is NotificationHelper's). */
    public static final int SESSION_NOTICE_ID = 1002;
    /** The most saved chats kept: saving one more drops the oldest. */
    public static final int MAX_SAVED_CHATS = 30;

    private final MessageSender messageSender;
    private final Context context;
    private final Handler handler;
    private final ArrayList<ChatRecord> messages = new ArrayList<>();
    private volatile MessageListener listener;

    public Notifier(MessageSender messageSender, Context context, Handler handler) {
        this.messageSender = messageSender;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /** A chat message from the agent; called on the connection's thread. */
    public void onAgentMessage(String text) {
        addMessage(text, ChatRecord.TYPE_AGENT, true);
    }

    /** Sends the user's text to the agent and records it in the log. */
    @Override
    public void sendMessage(String text, int type) {
        messageSender.sendChat(text);
        Logger.debug("HelpU", String.format("[Main] chat sent <type : %d, text : %s>", type, text));
    }

    /** Adds a line the screen has already drawn to what loadMessages replays. */
    @Override
    public void saveEntry(String text, int type) {
        addMessage(text, type, false);
    }

    /** The session's messages so far, in order. */
    @Override
    public ArrayList<ChatRecord> loadMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** A local line in the chat (e.g. an application was started). */
    @Override
    public void showMessage(String text) {
        addMessage(text, ChatRecord.TYPE_LOCAL, true);
    }

    private void addMessage(String text, int type, boolean toScreen) {
        synchronized (messages) {
            messages.add(new ChatRecord(text, formatTime(System.currentTimeMillis()), type));
        }
        MessageListener current = listener;
        if (toScreen && current != null) {
            current.onChatMessage(type, text);
        }
    }

    /** A short notice to the user. */
    @Override
    public void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** A new session starts: its chat begins empty and the notice shows while it is connected. */
    public void showSessionNotice() {
        synchronized (messages) {
            messages.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(NotificationHelper.CHANNEL_ID,
                        context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
                Notification notification = new Notification.Builder(context, NotificationHelper.CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(context.getString(R.string.connected_message))
                        .setOngoing(true)
                        .build();
                manager.notify(SESSION_NOTICE_ID, notification);
            }
        });
    }

    /**
     * The session has ended (END_TIME is saved): the notice goes, and with "save chat" on the
     * session's chat is stored.
     */
    public void hideSessionNotice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(SESSION_NOTICE_ID);
            }
        });
        RemoteControlManager state = RemoteControlManager.getInstance();
        if (state.getSaveChat(context)) {
            saveChat(state);
        }
    }

    /**
     * Stores the ended session's title (date, start, stop, connected time, agent) and its messages,
     * first dropping the oldest chats so that at most MAX_SAVED_CHATS remain.
     */
    private void saveChat(RemoteControlManager state) {
        long start = state.startTime;
        long end = state.endTime;
        long seconds = Math.max(0L, (end - start) / 1000L);
        String connectTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
        ChatDatabase chatStore = new ChatDatabase(context);
        try {
            while (chatStore.getTitleCount() >= MAX_SAVED_CHATS) {
                chatStore.removeFirstChat();
            }
            chatStore.insertTitle(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(start)),
                    formatTime(start), formatTime(end), connectTime,
                    state.agentName == null ? "" : state.agentName,
                    state.agentTel == null ? "" : state.agentTel);
            chatStore.insertContents(loadMessages());
        } finally {
            chatStore.close();
        }
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
