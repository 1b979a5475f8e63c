package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * A value of a script: it reads as a boolean, a number and a string, may be iterated, and may
 * have functions.
 */
public interface CallResult {
    CallResult NULL_RESULT = new NullValue();
    /** What a call gives that has nothing to give. */
    CallResult EMPTY = NULL_RESULT;

    CallResult getDefault();

    Boolean asBoolean();

    Double asNumber();

    String asString();

    Iterator getIterator();

    CallResult callFunction(String name, CallContext context, List params);
}
