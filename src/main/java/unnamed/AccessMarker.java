package unnamed;

/**
 * Marks a constructor as one for the class's own package.
 */
public final class AccessMarker {

    private AccessMarker() {
    }
}
