/*
 * An exception whose message and public myCycle field both carry the list of items forming a
 * detected dependency cycle.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class CycleDependencyException extends ScriptException {
  public final List myCycle;

  public CycleDependencyException(List cycle) {
    super("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    myCycle = cycle;
  }
}
