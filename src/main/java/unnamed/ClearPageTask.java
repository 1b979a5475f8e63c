/*
 * Runnable that records the tracked page through PageTracker.recordPage with a false flag and the
 * saved start time, then clears the current page on both the tracker and its client.
 */
package unnamed;

public final class ClearPageTask implements Runnable {
    public final PageInfo request;
    public final long startTime;
    public final PageTracker owner;

    public ClearPageTask(PageTracker tracker, PageInfo clearRequest, long startTime) {
        this.request = clearRequest;
        this.startTime = startTime;
        this.owner = tracker;
    }

    @Override
    public final void run() {
        PageTracker.recordPage(this.owner, this.request, false, this.startTime);
        this.owner.currentPage = null;
        this.owner.getClient().setCurrentPage(null);
    }

}
