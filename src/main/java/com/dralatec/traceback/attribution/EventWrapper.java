package com.dralatec.traceback.attribution;

/**
 * Names an event for the listener wrappers.
 */
public final class EventWrapper {
    final String eventName;

    public EventWrapper(String eventName) {
        this.eventName = eventName;
    }
}
