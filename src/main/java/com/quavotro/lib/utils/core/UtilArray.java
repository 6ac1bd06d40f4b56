/*
 * Sorts a list of keys in place with bubble sort and applies every swap to a second list as well,
 * so each value stays at the same index as its key.
 */
package com.quavotro.lib.utils.core;

import java.util.Collections;
import java.util.List;

public class UtilArray {

    /**
     * Bubble sort of keys, with values reordered alongside so that both lists stay index-aligned.
     *
     * @param descending true puts the largest key first
     */
    public static <K extends Comparable<K>> void sortBubble(List<K> keys, List<?> values, boolean descending) {
        // Each pass moves the extreme remaining key to index end; ascending keys [3,1,2] become
        // [1,2,3] in the first pass, and the next pass makes no swap and stops early.
        for (int end = keys.size() - 1; end > 0; end--) {
            boolean swapped = false;
            for (int i = 0; i < end; i++) {
                int cmp = keys.get(i).compareTo(keys.get(i + 1));
                if (descending ? cmp < 0 : cmp > 0) {
                    Collections.swap(keys, i, i + 1);
                    Collections.swap(values, i, i + 1);
                    swapped = true;
                }
            }
            if (!swapped) break;
        }
    }
}
