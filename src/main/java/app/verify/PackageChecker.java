package app.verify;

import android.content.Context;
import android.content.pm.PackageManager;

final class PackageChecker {
  PackageChecker(Context context, PackageManager packageManager) {
    // TODO skeleton
  }
}
