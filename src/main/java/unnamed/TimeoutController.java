/*
 * Posts a TimeoutTask on the owner's handler and cancels it on dismiss, which also clears the
 * settings' timeout flag and marks the owner inactive.
 */
package unnamed;

public final class TimeoutController {
    public final Owner owner;
    public TimeoutTask timeoutTask;

    public TimeoutController(Owner owner) {
        this.owner = owner;
    }

    public final void dismiss() {
        this.owner.verifyState();
        if (this.timeoutTask != null) {
            Owner.getHandler(this.owner).removeCallbacks(this.timeoutTask);
        }
        this.owner.getSettings().timeoutFlag.set(false);
        this.owner.setActive(false);
    }

    public final void scheduleTimeout(long timeout) {
        // The task receives the current clock time and the timeout value, but it is always posted
        // with a fixed 2000 ms delay, whatever the timeout is.
        this.timeoutTask = new TimeoutTask(this, this.owner.getClock().now(), timeout);
        Owner.getHandler(this.owner).postDelayed(this.timeoutTask, 2000);
    }
}
