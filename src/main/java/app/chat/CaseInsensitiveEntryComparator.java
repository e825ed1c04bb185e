/*
 * Orders map entries by the lowercased toString of their values; equal values return 1 rather than
 * 0, so a TreeSet built with it keeps every tied entry.
 */
package app.chat;

import java.util.Comparator;
import java.util.Map;

final class CaseInsensitiveEntryComparator implements Comparator {
    public int compareValues(Map.Entry entry1, Map.Entry entry2) {
        String value1 = ((Comparable) entry1.getValue()).toString().toLowerCase();
        String value2 = ((Comparable) entry2.getValue()).toString().toLowerCase();
        int comp = value1.compareTo(value2);
        if (comp == 0) {
            comp = 1;
        }
        return comp;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareValues((Map.Entry) o1, (Map.Entry) o2);
    }
}
