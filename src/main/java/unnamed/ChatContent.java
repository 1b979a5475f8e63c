package unnamed;

/**
 * ChatDatabase's name for a ChatRecord (a row of chatContent): the same class.
 */
public class ChatContent extends ChatRecord {
    public ChatContent(String content, String time, int flag) {
        super(content, time, flag);
    }

    public ChatContent(int id, String content, String time, int flag, int groupId) {
        super(id, content, time, flag, groupId);
    }
}
