package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs ManagedStore's writes off the caller's thread.
 */
public interface Callback {
    void submit(Callable<Void> task);
}
