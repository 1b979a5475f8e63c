package unnamed;

/**
 * Casts its input to DataItem and returns its value; any other type throws ClassCastException.
 */
public final class ValueExtractor implements Extractor {
    @Override
    public final Object extract(Object obj) {
        return ((DataItem) obj).getValue();
    }
}
