/*
 * Builds one BADGE_COUNT_UPDATE broadcast carrying the count, the package name and the class name
 * of the app's launch activity, and sends it to whatever receivers listen for that action.
 */
package com.util;

import android.content.Context;
import android.content.Intent;

/**
 * The number on the app's launcher icon. No badge library can be had, so this sends the plain
 * broadcast that launchers with badge support read; other launchers ignore it.
 */
public final class BadgeUtil {

    private BadgeUtil() {
        // only static use
    }

    public static void setCount(final Context context, final int count) {
        final String packageName = context.getPackageName();
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);
        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        // The class name comes from the launch intent's component, so a launcher can match the
        // count to the icon it shows for that activity.
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
