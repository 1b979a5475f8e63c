package unnamed;

public interface Producer {

    /**
     * Listener for the Producer interface
     */
    interface Listener {
        void onResult(ResultValue result);
    }

    /**
     * Registers a listener.
     */
    void addListener(Listener listener);
}
