/*
 * Checks the split check under Robolectric's PackageManager. VerifierFactory.create yields a
 * checker that finds nothing wrong for a normal install. A RuntimeChecker built from a
 * PackageChecker and a shared cache disables the main activity, stores true in the cache and exits
 * with status 0 when the package's metadata requires splits and none are installed.
 */
package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifierTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final PackageManager pm = app.getPackageManager();
  /**
   * The component whose enabled state shows whether the check disabled the app.
   */
  private final ComponentName activity = new ComponentName("app.ludo", "activity.LudoActivity");

  @Test
  public void thisAppHasNoRequiredSplits() {
    // Without the SPLITS_REQUIRED metadata the check returns false and leaves the activity in its
    // default state.
    assertFalse(VerifierFactory.create(app).check());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(activity));
  }

  @Test
  public void missingRequiredSplitsDisableTheAppAndExit() {
    // Robolectric's mutable package info lets the test add metadata and split names to the
    // installed package.
    PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo("app.ludo");
    info.applicationInfo.metaData = new Bundle();
    info.applicationInfo.metaData.putBoolean(PackageChecker.SPLITS_REQUIRED, true);
    // A cached answer is not worked out again.
    assertFalse(new RuntimeChecker(app, null, new PackageChecker(app, pm), new AtomicReference<>(false)).check());
    // An empty cache, so this checker does the work.
    AtomicReference<Boolean> cache = new AtomicReference<>();
    Checker checker = new RuntimeChecker(app, Runtime.getRuntime(), new PackageChecker(app, pm), cache);
    // A security manager turns the checker's Runtime.exit into an exception the test can see.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {}

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      // The exit status shows up in the exception message, proving check called exit with 0.
      assertEquals("exit 0", assertThrows(SecurityException.class, checker::check).getMessage());
    } finally {
      // Removed in finally so a failed assertion cannot leave exit blocked for later tests.
      System.setSecurityManager(null);
    }
    // The cache is written and the activity disabled before the exit call.
    assertTrue(cache.get());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(activity));

    // Once a split is installed, the same metadata no longer counts as missing splits.
    info.splitNames = new String[] {"config.en"};
    assertFalse(new PackageChecker(app, pm).isMissingRequiredSplits());
  }
}
