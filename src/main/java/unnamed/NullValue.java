/*
 * A script null value: false as a boolean, 0.0 as a number, "null" as text, with no iterator, and
 * calling any function on it throws IllegalStateException.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class NullValue implements CallResult {

  @Override
  public final CallResult getDefault() {
    return CallResult.NULL_RESULT;
  }

  @Override
  public final Boolean asBoolean() {
    return false;
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    } else {
      return object instanceof NullValue;
    }
  }

  @Override
  public final Double asNumber() {
    return 0.0;
  }

  @Override
  public final String asString() {
    return "null";
  }

  @Override
  public final int hashCode() {
    return 1;
  }

  @Override
  public final Iterator getIterator() {
    return null;
  }

  @Override
  public final CallResult callFunction(String name, CallContext context, List params) {
    throw new IllegalStateException(String.format("null has no function %s", name));
  }
}
