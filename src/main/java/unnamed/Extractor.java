package unnamed;

/**
 * Takes a value out of an object.
 */
public interface Extractor {
    Object extract(Object obj);
}
