package unnamed;

/**
 * Checks every 2 s whether the timeout has passed since startTime; when it has, the timeout flag
 * is raised.
 */
public final class TimeoutTask implements Runnable {
    public final TimeoutController controller;
    public final long startTime;
    public final long timeout;

    public TimeoutTask(TimeoutController controller, long startTime, long timeout) {
        this.controller = controller;
        this.startTime = startTime;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        Owner owner = controller.owner;
        if (owner.getClock().now() - startTime >= timeout) {
            owner.getSettings().timeoutFlag.set(true);
        } else {
            Owner.getHandler(owner).postDelayed(this, 2000);
        }
    }
}
