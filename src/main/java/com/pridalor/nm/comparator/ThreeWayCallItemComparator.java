/*
 * Orders helpers alphabetically by "first last", treating a missing name part as empty.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.Comparator;

/**
 * Sorts helpers by first name, then last name, ignoring case.
 */
public class ThreeWayCallItemComparator implements Comparator<ThreeWayCallItem> {

    @Override
    public int compare(ThreeWayCallItem a, ThreeWayCallItem b) {
        return(name(a).compareToIgnoreCase(name(b)));
    }

    private static String name(ThreeWayCallItem item) {
        // A null first name yields a leading space, so " Ng" sorts before any name that starts
        // with a letter.
        return((item.firstName == null ? "" : item.firstName) + " " + (item.lastName == null ? "" : item.lastName));
    }
}
