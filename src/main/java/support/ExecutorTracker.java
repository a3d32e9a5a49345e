package support;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/** Records the executor services handed out, without keeping them alive, so they can be shut down. */
public final class ExecutorTracker {
  private static final Set<ExecutorService> services = Collections.newSetFromMap(new WeakHashMap<>());

  private ExecutorTracker() {}

  public static synchronized void track(ExecutorService service) {
    services.add(service);
  }

  /** Shuts down every recorded service that is still reachable and forgets them all. */
  public static synchronized void shutdownAll() {
    for (ExecutorService service : services) {
      service.shutdown();
    }
    services.clear();
  }
}
