/*
 * Static access to a key-value store that holds backup settings and flags, created on first use
 * from whatever context the first caller passes. Every accessor is synchronized on the class, so
 * store creation and the read-modify-write of the comma-separated ignored-app list run one at a
 * time. Most boolean getters report a missing value as false. resetBackupState returns the
 * backup-related keys to their empty defaults.
 */
package com.meizu.desktopbackup.helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.meizu.cloud.cache.SharedPrefs;
import com.meizu.cloud.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupPrefs {
	private static final String TAG = "DesktopSharedPrefs";

	private static final String PREFS_NAME = "DesktopBackupData";

	public static final String KEY_AUTO_BACKUP = "autoBackup";

	public static final String KEY_LAUNCHER_BACKUP = "launcher_backup";

	private static final String KEY_LAUNCHER_BACKUP_TIME = "launcher_backup_time";

	public static final String KEY_FAILED_IGNORE_APPS = "backup_failed_ignore_apps";

	public static final String KEY_CONFIG_APPS = "backup_config_apps";

	public static final String KEY_HAS_RESTORE_STARTED = "has_restore_started";

	public static final String KEY_WRITE_LAUNCHER_CONFIG = "write_launcher_config";

	public static final String KEY_IS_FROM_SETUP = "is_from_setup";
	
	public static final String KEY_FLYME_BOSS_ICON = "flyme_boss_icon";

	/**
	 * Cached for the process; the first ensureStore call decides which context backs it.
	 */
	private static SharedPrefs store;

	/**
	 * Prefers the application context so the static store is not tied to a short-lived caller
	 * context. It falls back to the given context only when getApplicationContext returns null. It
	 * is not synchronized itself; the callers shown all hold the class lock.
	 */
	private static void ensureStore(Context context) {
		if (store == null) {
            Context appcontext = context.getApplicationContext();
			if (appcontext != null) {
				store = SharedPrefs.getInstance(appcontext,
						PREFS_NAME);
			} else {
				store = SharedPrefs.getInstance(context,
						PREFS_NAME);
			}
		}
	}

	public static synchronized void setConfigApps(Context context,
			String packages) {

		ensureStore(context);
		store.put(KEY_CONFIG_APPS, packages);

	}

	/**
	 * Returns the stored string as is; after clearConfigApps or resetBackupState it is "".
	 */
	public static synchronized String getConfigApps(Context context) {

		ensureStore(context);
		return store
				.get(KEY_CONFIG_APPS, String.class);
	}

	public static synchronized void clearConfigApps(Context context) {
		setConfigApps(context, "");
	}

	/**
	 * Logs the time as local date and hour:minute, with kk giving hours 1–24. The Long is unboxed
	 * for formatting, so a null time throws.
	 */
	public static synchronized void setLastBackupTime(Context context, Long time) {

		ensureStore(context);
		store.put(KEY_LAUNCHER_BACKUP_TIME, time);
		Logger.debug(
				TAG,
				"last backup time: "
						+ DateFormat.format("yyyy-MM-dd kk:mm",
								time.longValue()));
	}

	/**
	 * A stored Long.MIN_VALUE is reported as 0, the same value resetBackupState writes. Callers
	 * can therefore treat 0 as "no backup recorded".
	 */
	public static synchronized long getLastBackupTime(Context context) {

		ensureStore(context);
		Long time = store
				.get(KEY_LAUNCHER_BACKUP_TIME, Long.class);
		return time.equals(Long.MIN_VALUE) ? 0 : time.longValue();

	}

	public static synchronized void setAutoBackup(Context context, boolean auto) {
		ensureStore(context);
		store.put(KEY_AUTO_BACKUP, auto);

	}

	/**
	 * A key never written comes back null and is reported as false.
	 */
	public static synchronized boolean isAutoBackup(Context context) {

		ensureStore(context);
		Boolean autoBackup = store.get(
				BackupPrefs.KEY_AUTO_BACKUP, Boolean.class);
		if (autoBackup == null) {
			return false;
		}
		return autoBackup;
	}
	
	public static synchronized void setRestoreStarted(Context context, boolean started) {

		ensureStore(context);
		store.put(KEY_HAS_RESTORE_STARTED, started);

	}
	
	public static synchronized boolean isRestoreStarted(Context context) {
		ensureStore(context);
		Boolean started = store.get(
				BackupPrefs.KEY_HAS_RESTORE_STARTED, Boolean.class);
		if (started == null) {
			return false;
		}
		return started;
	}
	
	public static synchronized void setWriteLauncherConfig(Context context, boolean started) {
		ensureStore(context);
		store.put(BackupPrefs.KEY_WRITE_LAUNCHER_CONFIG, started);

	}
	
	public static synchronized boolean isWriteLauncherConfig(Context context) {
		ensureStore(context);
		Boolean started = store.get(
				BackupPrefs.KEY_WRITE_LAUNCHER_CONFIG, Boolean.class);
		if (started == null) {
			return false;
		}
		return started;
	}
	
	public static synchronized void setLauncherBackup(Context context, boolean backup) {
		ensureStore(context);
		store.put(BackupPrefs.KEY_LAUNCHER_BACKUP, backup);

	}
	
	public static synchronized boolean isLauncherBackup(Context context) {
		ensureStore(context);
		Boolean backup = store.get(
				BackupPrefs.KEY_LAUNCHER_BACKUP, Boolean.class);
		if (backup == null) {
			return false;
		}
		return backup;
	}

	public static synchronized void setFromSetup(Context context, boolean fromSetup) {
		ensureStore(context);
		store.put(KEY_IS_FROM_SETUP, fromSetup);
		Logger.debug(TAG, "setIsFromSetup: " + fromSetup);
	}

	public static synchronized boolean isFromSetup(Context context) {
		ensureStore(context);
		return store.get(KEY_IS_FROM_SETUP, Boolean.class);
	}
	
	public static synchronized void setBossIcon(Context context, int resId) {
		ensureStore(context);
		store.put(KEY_FLYME_BOSS_ICON, resId);
	}
	
	/**
	 * LauncherIoHelper treats Integer.MIN_VALUE as "no icon pending" and writes it back after
	 * applying an icon.
	 */
	public static synchronized int getBossIcon(Context context) {
		ensureStore(context);
		return store.get(KEY_FLYME_BOSS_ICON, Integer.class);
	}

	/**
	 * Stored as one comma-terminated string, e.g. "a.b,c.d,". Membership is a test for the whole
	 * "name," entry, and names already stored are not appended again.
	 */
	public static synchronized void setIgnoredApps(Context context, List<String> apps) {

		ensureStore(context);
		String ongoingSet = store.get(
				KEY_FAILED_IGNORE_APPS, String.class);
		// For example, stored "a.b," with apps ["a.b", "c.d"]: "a.b" is already present and
		// skipped, "c.d" is appended, and "a.b,c.d," is stored.
		for (int i = 0; i < apps.size(); i++) {
			if (!("," + ongoingSet).contains("," + apps.get(i) + ",")) {
				ongoingSet += apps.get(i) + ",";
			}
		}
		store.put(KEY_FAILED_IGNORE_APPS, ongoingSet);
	}

	public static synchronized void removeIgnoredApp(Context context, String packageName) {

		ensureStore(context);
		String ongoingSet = store.get(
				KEY_FAILED_IGNORE_APPS, String.class);
		if (ongoingSet.contains(packageName)) {
			// Only the whole "name," entry is removed, never the tail of a longer name, and the store
			// is written only when the name was found.
			ongoingSet = ("," + ongoingSet).replace("," + packageName + ",", ",").substring(1);
			store.put(KEY_FAILED_IGNORE_APPS, ongoingSet);
		}

	}

	public static synchronized void clearIgnoredApps(Context context) {
		ensureStore(context);
		store.put(KEY_FAILED_IGNORE_APPS, "");
	}

	/**
	 * split drops trailing empty strings, so "a.b,c.d," gives [a.b, c.d]. An empty stored string
	 * still gives a list with one empty element.
	 */
	public static synchronized List<String> getIgnoredApps(Context context) {
		ensureStore(context);
		ArrayList<String> ignoredApps = new ArrayList<String>();
		String ongoingSet = store.get(
				KEY_FAILED_IGNORE_APPS, String.class);
		Collections.addAll(ignoredApps, ongoingSet.split(","));
		return ignoredApps;
	}

	/**
	 * Resets five keys. The restore-started, write-config, from-setup and icon keys are left
	 * untouched. The nested setters re-enter the same class lock, which Java allows.
	 */
	public static synchronized void resetBackupState(Context context) {

		ensureStore(context);
		BackupPrefs.setAutoBackup(context, false);
		BackupPrefs.setLauncherBackup(context, false);
		BackupPrefs.setLastBackupTime(context, 0L);
		BackupPrefs.clearIgnoredApps(context);
		BackupPrefs.clearConfigApps(context);

	}
}
