package com.meizu.desktopbackup.event;

/**
 * Posted when a pause arrives while an app is still being installed; the progress screen tells
 * the user that the install in progress runs on.
 */
public class InstallingAppEvent {
}
