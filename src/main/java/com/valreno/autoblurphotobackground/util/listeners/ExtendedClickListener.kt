/*
 * Debounces a View's taps, with the timing state held per listener.
 */
package com.valreno.autoblurphotobackground.util.listeners

import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL_MS = 600L

/**
 * A click listener that runs the block once per tap: clicks that follow within CLICK_INTERVAL_MS
 * of the last handled one (a double tap) are ignored.
 */
fun View.setExtendedClickListener(block: () -> Unit) {
    // Starting at -600 lets the first tap through. With taps at 1000, 1300 and 1700 ms, 1300 is
    // dropped and 1700 runs, because the gap is measured from the last handled tap.
    var lastClick = -CLICK_INTERVAL_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= CLICK_INTERVAL_MS) {
            lastClick = now
            block()
        }
    }
}
