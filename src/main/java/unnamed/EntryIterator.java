/*
 * Iterates an EntryMap by first yielding every entry of its map, then the elements of its list
 * from last to first. index starts at the list size and is decremented before each list read, so
 * the list part ends when index reaches 0. Removal is unsupported.
 */
package unnamed;

import java.util.Iterator;

public final class EntryIterator implements Iterator {
    public Iterator mapIterator;
    public final EntryMap map;
    public int index;

    public EntryIterator(EntryMap map) {
        this.map = map;
        this.index = EntryMap.getList(map).size();
    }

    public EntryIterator(EntryMap map, AccessMarker marker) {
        this(map);
    }

    /**
     * Created lazily on first use and then reused, so the map entries are walked only once.
     */
    public final Iterator getMapIterator() {
        if (this.mapIterator == null) {
            this.mapIterator = EntryMap.getMap(this.map).entrySet().iterator();
        }
        return this.mapIterator;
    }

    @Override
    public final boolean hasNext() {
        return (this.index > 0 && this.index <= EntryMap.getList(this.map).size()) || getMapIterator().hasNext();
    }

    @Override
    public final Object next() {
        if (getMapIterator().hasNext()) {
            return getMapIterator().next();
        }
        this.index--;
        return EntryMap.getList(this.map).get(this.index);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
