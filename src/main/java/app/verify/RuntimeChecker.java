/*
 * Combines the shared cache with PackageChecker: the answer is worked out at most once, then acted
 * on at every call.
 */
package app.verify;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stops an app that lacks the split APKs its manifest requires: disables its components and
 * exits. The answer is kept in the shared cache, so it is worked out once per process.
 */
final class RuntimeChecker implements Checker {
  private final Runtime runtime;
  private final PackageChecker packageChecker;
  private final AtomicReference<Boolean> cache;

  // The context is not needed here: packageChecker already works for the app that owns it.
  RuntimeChecker(Context context, Runtime runtime, PackageChecker packageChecker, AtomicReference cache) {
    this.runtime = runtime;
    this.packageChecker = packageChecker;
    this.cache = cache;
  }

  @Override
  public boolean check() {
    Boolean missing = cache.get();
    if (missing == null) {
      // When threads race, compareAndSet keeps only the first result, and reading it back makes
      // every caller act on that stored value.
      cache.compareAndSet(null, packageChecker.isMissingRequiredSplits());
      missing = cache.get();
    }
    if (missing) {
      packageChecker.disableComponents();
      runtime.exit(0);
    }
    // True means the components were disabled and exit was requested.
    return missing;
  }
}
