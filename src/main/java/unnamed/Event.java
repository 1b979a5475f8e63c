package unnamed;

/**
 * Something that happened: its name, what it carries and when.
 */
public class Event {
    public final String name;
    public final String value;
    public final long timestamp;

    public Event(String name, String value, long timestamp) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }
}
