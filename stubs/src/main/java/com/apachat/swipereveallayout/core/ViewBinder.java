// Stand-in for com.apachat:swipereveallayout-android's ViewBinder (not served here): keeps each
// row's open state by key across a list's recycled rows, and can keep only one row open.
package com.apachat.swipereveallayout.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinder {

    private final Map<String, SwipeLayout> layouts = new HashMap<>();
    private final Set<String> opened = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeLayout layout, String key) {
        layouts.values().remove(layout);
        layouts.put(key, layout);
        layout.onOpen = () -> {
            if (openOnlyOne) {
                for (String other : new HashSet<>(opened)) {
                    if (!other.equals(key)) {
                        closeLayout(other);
                    }
                }
            }
            opened.add(key);
        };
        if (opened.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void closeLayout(String key) {
        opened.remove(key);
        SwipeLayout layout = layouts.get(key);
        if (layout != null) {
            layout.close(true);
        }
    }
}
