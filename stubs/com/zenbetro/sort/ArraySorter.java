// Stand-in for the suite's sorting helper (not part of diglib).
package com.zenbetro.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ArraySorter {

    // a new Vector with the elements of source, sorted
    public static Vector getSorted(Vector source, Comparator comparator, boolean ascending) {
        Vector sorted = new Vector(source);
        Collections.sort(sorted, comparator);
        if (!ascending) {
            Collections.reverse(sorted);
        }
        return sorted;
    }
}
