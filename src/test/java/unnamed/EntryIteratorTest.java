/*
 * Checks EntryIterator's order over an EntryMap: its map entries come first, then its list from
 * the last element to the first, and hasNext turns false once both are used up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntryIteratorTest {

    @Test
    public void mapEntriesComeFirstThenTheListFromItsLast() {
        EntryMap entries = new EntryMap();
        entries.map.put("a", 1);
        entries.list.add(new AbstractMap.SimpleEntry<>("x", 10));
        entries.list.add(new AbstractMap.SimpleEntry<>("y", 20));

        List<Object> keys = new ArrayList<>();
        EntryIterator iterator = new EntryIterator(entries);
        while (iterator.hasNext()) {
            keys.add(((Map.Entry) iterator.next()).getKey());
        }

        // One map entry and the list x, y give the keys a, y, x.
        assertEquals(List.of("a", "y", "x"), keys);
        assertFalse(iterator.hasNext());
    }
}
