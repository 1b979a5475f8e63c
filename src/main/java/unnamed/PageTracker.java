package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the page its client shows and records each page's visit with its start and end.
 */
public class PageTracker {
    /** What shows the pages. */
    public interface Client {
        void setCurrentPage(PageInfo page);
    }

    /** One visit of a page. */
    public static final class Visit {
        public final PageInfo page;
        public final boolean current;
        public final long startTime;
        public final long endTime;

        Visit(PageInfo page, boolean current, long startTime, long endTime) {
            this.page = page;
            this.current = current;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public PageInfo currentPage;
    private final Client client;
    public final List<Visit> visits = new ArrayList<>();

    public PageTracker(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    /** Records the page's visit from startTime until now; current tells whether it still shows. */
    public static void recordPage(PageTracker tracker, PageInfo page, boolean current, long startTime) {
        synchronized (tracker.visits) {
            tracker.visits.add(new Visit(page, current, startTime, System.currentTimeMillis()));
        }
    }
}
