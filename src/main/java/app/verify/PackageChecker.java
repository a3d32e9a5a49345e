/*
 * Reads the app's own PackageInfo to decide whether required split APKs are absent and, when
 * asked, switches off every declared component. Both methods go through packageInfo and request
 * only the parts of the info that each one reads.
 */
package app.verify;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The package-manager side of the missing-splits check, for the app that owns the context. */
final class PackageChecker {
  /** Manifest meta-data that Play sets to true when the app needs split APKs besides the base. */
  static final String SPLITS_REQUIRED = "com.android.vending.splits.required";

  private final String packageName;
  private final PackageManager packageManager;

  PackageChecker(Context context, PackageManager packageManager) {
    this.packageName = context.getPackageName();
    this.packageManager = packageManager;
  }

  /** True when the manifest marks splits as required but only the base APK is installed. */
  boolean isMissingRequiredSplits() {
    // Without GET_META_DATA, applicationInfo.metaData comes back null and the check always answers
    // false.
    PackageInfo info = packageInfo(PackageManager.GET_META_DATA);
    Bundle metaData = info.applicationInfo.metaData;
    // getBoolean reads false when the key is absent; splitNames is null or empty when only the
    // base APK is installed.
    return metaData != null && metaData.getBoolean(SPLITS_REQUIRED)
        && (info.splitNames == null || info.splitNames.length == 0);
  }

  /** Disables every activity, service, provider and receiver of the app, without killing it. */
  void disableComponents() {
    PackageInfo info = packageInfo(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
        | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
    // An array is null for a kind of component the manifest does not declare, so it is skipped.
    for (ComponentInfo[] components : new ComponentInfo[][] {info.activities, info.services, info.providers, info.receivers}) {
      if (components == null) {
        continue;
      }
      for (ComponentInfo component : components) {
        // DONT_KILL_APP leaves the process running, so the caller can end it itself.
        packageManager.setComponentEnabledSetting(new ComponentName(packageName, component.name),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      }
    }
  }

  private PackageInfo packageInfo(int flags) {
    try {
      return packageManager.getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      // The name comes from the running context, so a failed lookup is turned into an unchecked
      // error rather than a checked one that every caller must handle.
      throw new IllegalStateException("The running app's own package is not installed", e);
    }
  }
}
