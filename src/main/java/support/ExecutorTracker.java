/*
 * Holds a process-wide set of executor services that is weakly referenced, so tracking one does
 * not stop it from being garbage collected.
 */
package support;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/** Records the executor services handed out, without keeping them alive. */
public final class ExecutorTracker {
  /**
   * The WeakHashMap-backed set drops an executor once nothing else references it. That map is not
   * thread-safe, hence the synchronized track.
   */
  private static final Set<ExecutorService> services = Collections.newSetFromMap(new WeakHashMap<>());

  private ExecutorTracker() {}

  public static synchronized void track(ExecutorService service) {
    services.add(service);
  }
}
