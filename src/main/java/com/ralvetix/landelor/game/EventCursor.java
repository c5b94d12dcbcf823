package com.ralvetix.landelor.game;

/**
 * Remembers where the last event search ended, so the next one at a nearby time starts there.
 */
public class EventCursor {
    public int index;
}
