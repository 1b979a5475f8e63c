package unnamed;

/**
 * Holds the listener that CallbackNotifier hands results to, and the lock under which it is read.
 */
public class Dispatcher {
    public interface Listener {
        void onResult(Object value);
    }

    public final Object lock = new Object();
    public Listener listener;

    public Dispatcher(Listener listener) {
        this.listener = listener;
    }

    public static Object getLock(Dispatcher dispatcher) {
        return dispatcher.lock;
    }

    public static Listener getListener(Dispatcher dispatcher) {
        return dispatcher.listener;
    }
}
