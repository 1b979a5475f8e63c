package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A script object that the platform provides: its name and its functions (by name), and what a
 * direct call gives.
 */
public abstract class NativeFunction {
    public final String name;
    public final Map<String, FunctionWrapper> functions = new HashMap<>();

    public NativeFunction(String name) {
        this.name = name;
    }

    public abstract CallResult call(CallContext context, List arguments);
}
