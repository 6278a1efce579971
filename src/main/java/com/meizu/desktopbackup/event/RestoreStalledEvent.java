package com.meizu.desktopbackup.event;

/**
 * Posted when the restore pauses itself because too little storage is left; the progress screen
 * answers with the clean-up dialog.
 */
public class RestoreStalledEvent {
}
