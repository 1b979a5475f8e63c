package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entries kept both by key, in a map, and in a list of their own; EntryIterator walks the map's
 * entries, then the list's from the last.
 */
public class EntryMap {
    public final Map map = new LinkedHashMap();
    public final List<Map.Entry> list = new ArrayList<>();

    public static Map getMap(EntryMap entryMap) {
        return entryMap.map;
    }

    public static List getList(EntryMap entryMap) {
        return entryMap.list;
    }
}
