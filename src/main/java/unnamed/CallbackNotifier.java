/*
 * Runnable that, while holding the owner's lock, passes the result's value to the owner's
 * listener; if no listener is set when it runs, it does nothing.
 */
package unnamed;

public final class CallbackNotifier implements Runnable {
    public final Result result;
    public final Dispatcher owner;

    public CallbackNotifier(Dispatcher owner, Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (Dispatcher.getLock(this.owner)) {
            if (Dispatcher.getListener(this.owner) != null) {
                Dispatcher.getListener(this.owner).onResult(this.result.getValue());
            }
        }
    }
}
