package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * String entries within limits: at most maxEntries keys, and keys and values of at most
 * maxLength characters. An entry past a limit is refused.
 */
public final class ValueMap {
    private final int maxEntries;
    private final int maxLength;
    private final Map<String, String> entries = new HashMap<>();

    public ValueMap(int maxEntries, int maxLength) {
        this.maxEntries = maxEntries;
        this.maxLength = maxLength;
    }

    /** Whether the entry was taken: a new key past the count, or a key or value too long, is not. */
    public synchronized boolean put(String key, String value) {
        if (key.length() > maxLength || (value != null && value.length() > maxLength)) {
            return false;
        }
        if (!entries.containsKey(key) && entries.size() >= maxEntries) {
            return false;
        }
        entries.put(key, value);
        return true;
    }

    /** Takes each entry as put does. */
    public synchronized void putAll(Map<String, String> all) {
        for (Map.Entry<String, String> entry : all.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public synchronized Map<String, String> getAll() {
        return new HashMap<>(entries);
    }
}
