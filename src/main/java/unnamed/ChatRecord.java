package unnamed;

/**
 * One chat message: its text, the time it was shown (HH:mm:ss) and its type, which picks the row
 * the chat screens draw: 1 the agent's (left), 2 a local line (other), 3 the user's (right), 4 a
 * divider. Stored rows also carry their _id and the group_id of their title.
 */
public class ChatRecord {
    public static final int TYPE_AGENT = 1;
    public static final int TYPE_LOCAL = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_DIVIDER = 4;

    private int id;
    private String message;
    private String time;
    private int type;
    private int groupId;

    public ChatRecord(String message, String time, int type) {
        this(0, message, time, type, 0);
    }

    public ChatRecord(int id, String message, String time, int type, int groupId) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.groupId = groupId;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    /** ChatDatabase's name for the message: its content column. */
    public String getContent() {
        return message;
    }

    /** ChatDatabase's name for the type: its flag column. */
    public int getFlag() {
        return type;
    }
}
