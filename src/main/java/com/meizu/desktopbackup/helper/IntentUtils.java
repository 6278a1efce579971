/*
 * Two intent helpers: one builds the intent for the cloud service's volume-management action, the
 * other tells whether any activity can handle a given intent. Callers can check with hasActivity
 * before starting an intent, so an unresolvable one is not started.
 */
package com.meizu.desktopbackup.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

	public static Intent createManageVolumeIntent() {

		Intent intent = new Intent("com.meizu.cloud.service.ManageVolume");
		// CLEAR_TOP: if that activity is already in the task, the activities above it are finished
		// rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static boolean hasActivity(Context context, Intent intent) {
		final PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();

		// MATCH_DEFAULT_ONLY counts only activities accepting the default category, which is what
		// an implicit startActivity resolves. A null or empty result gives false.
		List<ResolveInfo> listInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		return listInfo != null && listInfo.size() > 0;
	}

}
