package com.meizu.desktopbackup.event;

import com.meizu.desktopbackup.modules.backup.model.BackupSession;

/**
 * Posted on the bus by the service for each backup change: SESSION_STATE for a session-level
 * change, APP_ENTRY for a per-app refresh. Both carry the session's state and message.
 */
public class BackupEvent {

    public final BackupEventType type;
    public final BackupSession.SessionState state;
    public final String message;

    public BackupEvent(BackupEventType type, BackupSession.SessionState state, String message) {
        this.type = type;
        this.state = state;
        this.message = message;
    }

    public enum BackupEventType {
        SESSION_STATE,
        APP_ENTRY
    }
}
