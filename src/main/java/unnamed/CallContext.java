package unnamed;

/**
 * Where a script's function is called.
 */
public interface CallContext {
}
