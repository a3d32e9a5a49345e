package app.verify;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class RuntimeChecker implements Checker {
  RuntimeChecker(Context context, Runtime runtime, PackageChecker packageChecker, AtomicReference cache) {
    // TODO skeleton
  }

  @Override
  public boolean check() {
    return false;
  }
}
