package unnamed;

/**
 * Checks every 2 s whether the timeout has passed since startTime; when it has, the timeout flag
 * is raised. A task that a later scheduleTimeout replaced stops without raising it.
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
        if (controller.timeoutTask != this) {
            return;
        }
        if (owner.getClock().now() - startTime >= timeout) {
            owner.getSettings().timeoutFlag.set(true);
        } else {
            Owner.getHandler(owner).postDelayed(this, 2000);
        }
    }
}
