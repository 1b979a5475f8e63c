package unnamed;

/**
 * A value that a Dispatcher hands to its listener.
 */
public class Result {
    private final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
