package unnamed;

/**
 * Measures how long a piece of work takes: start, stop, then getElapsed in milliseconds (up to
 * now while it still runs).
 */
public class ElapsedTimer {
    public long startTime;
    public long stopTime;
    public boolean running;

    public void start() {
        this.startTime = System.nanoTime();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.nanoTime();
        this.running = false;
    }

    public long getElapsed() {
        return ((this.running ? System.nanoTime() : this.stopTime) - this.startTime) / 1000000L;
    }
}
