/*
 * Declares a store of objects that can be offered one at a time, taken one at a time, or copied
 * into an array from a given start index.
 */
package unnamed;

public interface ObjectBuffer {

    boolean offer(Object obj);

    void fill(Object[] objs, int fillFrom);

    Object take();
}
