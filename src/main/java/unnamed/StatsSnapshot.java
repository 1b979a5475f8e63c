package unnamed;

/**
 * Holds counters over a time span as plain mutable public fields, with no checks and no locking.
 */
public final class StatsSnapshot {
    public long startTime;

    public long endTime;

    public long requests;

    public long errors;

    public long bytesRead;

    public long bytesWritten;
}
