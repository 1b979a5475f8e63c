package unnamed;

/**
 * A menu entry: the key is what the menu shows, the value is what is applied (for a language, its
 * display name and its language code). The timestamp is the time (or order) the entry was made.
 */
public class KeyValueEntry {
    public String key;
    public String value;
    public int timestamp;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
