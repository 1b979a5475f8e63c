package unnamed;

import java.util.List;

/**
 * Registers itself as "internal.platform" and maps "getVersion" to a wrapper around itself. Its
 * own call returns CallResult.EMPTY whatever arguments it gets.
 */
public final class PlatformFunction extends NativeFunction {

    public PlatformFunction() {
        super("internal.platform");

        functions.put("getVersion", new FunctionWrapper(this, "getVersion"));
    }

    @Override
    public final CallResult call(CallContext context, List arguments) {
        return CallResult.EMPTY;
    }

}
