// Stand-in for com.apachat:swipereveallayout-android (not served here): the listener of a
// SwipeLayout, with the members this app calls.
package com.apachat.swipereveallayout.core.interfaces;

import com.apachat.swipereveallayout.core.SwipeLayout;

public interface Swipe {
    void onClosed(SwipeLayout layout);

    void onOpened(SwipeLayout layout);

    /** slideOffset: how far the row is open, 0 (closed) to 1 (open). */
    void onSlide(SwipeLayout layout, float slideOffset);
}
