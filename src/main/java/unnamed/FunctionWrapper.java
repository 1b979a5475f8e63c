package unnamed;

/**
 * A function of a native object, by its name.
 */
public final class FunctionWrapper {
    public final NativeFunction owner;
    public final String name;

    public FunctionWrapper(NativeFunction owner, String name) {
        this.owner = owner;
        this.name = name;
    }
}
