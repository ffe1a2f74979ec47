package com.melvenix.android.event;

import com.melvenix.android.domain.Count;

/**
 * The unread counters of the status timelines changed (posted on BusProvider).
 */
public class UnreadChangedEvent {

    /**
     * Held as passed, so later changes to that Count object show through here.
     */
    private final Count mCount;

    public UnreadChangedEvent(Count count) {
        mCount = count;
    }
}
