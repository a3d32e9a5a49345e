/*
 * Reports installed or not as 1 or 0 by asking PackageManager for the package with no extra flags;
 * NameNotFoundException means not installed.
 */
package core;

import android.content.pm.PackageManager;

/**
 * Looks up packages installed on the device.
 */
public class Registry {
  private final PackageManager packageManager;

  public Registry(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

  /**
   * @return 1 when a package of this name is installed, else 0
   */
  public int lookup(String packageName) {
    try {
      packageManager.getPackageInfo(packageName, 0);
      return 1;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
