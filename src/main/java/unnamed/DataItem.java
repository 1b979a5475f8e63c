package unnamed;

/**
 * An item that holds a value.
 */
public interface DataItem {
    Object getValue();
}
