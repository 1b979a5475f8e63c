/*
 * Callbacks for an event being added or removed, and for start and stop.
 */
package unnamed;

public interface EventListener {
    void onAdded(Event event);

    void onRemoved(Event event);

    void onStart();

    void onStop();
}
