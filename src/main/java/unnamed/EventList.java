package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The last events, at most capacity of them: the oldest go first.
 */
public final class EventList {
    private final int capacity;
    private final List<String> events = new ArrayList<>();

    public EventList(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void setAll(List<String> all) {
        events.clear();
        events.addAll(all.subList(Math.max(0, all.size() - capacity), all.size()));
    }

    /** The events, read only. */
    public synchronized List<String> getAll() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** A copy of the events, for writing. */
    public synchronized List<String> snapshot() {
        return new ArrayList<>(events);
    }
}
