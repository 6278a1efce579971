package com.meizu.desktopbackup.event;

import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;

/**
 * Posted on the bus by the service for each restore change: SESSION_STATE for a session-level
 * change, APP_ENTRY for a per-entry refresh. Both carry the session's state and message.
 */
public class RestoreEvent {

    public final RestoreEventType type;
    public final RestoreSession.State state;
    public final String message;

    public RestoreEvent(RestoreEventType type, RestoreSession.State state, String message) {
        this.type = type;
        this.state = state;
        this.message = message;
    }

    public enum RestoreEventType {
        SESSION_STATE,
        APP_ENTRY
    }
}
