package unnamed;

import java.util.Comparator;

/**
 * Orders file names as a file browser does: ignoring case, and names that differ only in case by
 * their characters.
 */
public class NameComparator implements Comparator<String> {

    @Override
    public int compare(String name1, String name2) {
        int order = name1.compareToIgnoreCase(name2);
        return order != 0 ? order : name1.compareTo(name2);
    }
}
