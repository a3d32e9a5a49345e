/*
 * Builds a Checker by wiring a RuntimeChecker to the process runtime, a PackageChecker and one
 * shared reference.
 */
package app.verify;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

@Deprecated
public final class VerifierFactory {
  /**
   * Starts null and is shared by every RuntimeChecker that create builds.
   */
  private static final AtomicReference cachedChecker = new AtomicReference(null);
  @Deprecated
  public static Checker create(Context ctx) {return new RuntimeChecker(ctx, Runtime.getRuntime(), new PackageChecker(ctx, ctx.getPackageManager()), cachedChecker);}
}
