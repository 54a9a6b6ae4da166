/*
 * Runs onOneClick at most once per second for each listener instance, so separate views with their
 * own listeners do not block each other.
 */
package com.pridalor.nm.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click and ignores the repeats that follow within a second.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

    private static final long INTERVAL = 1000;
    private long lastClick;

    public abstract void onOneClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // With clicks at 5000, 5400 and 6000 ms, the first and third pass, since 6000 − 5000
        // reaches 1000; a lastClick of 0 lets the first click through even right after boot.
        if (lastClick == 0 || now - lastClick >= INTERVAL) {
            lastClick = now;
            onOneClick(v);
        }
    }
}
