package support;

import java.util.concurrent.ExecutorService;

public class ExecutorTracker {
  public static ExecutorService track(ExecutorService service) {
    return service; // TODO skeleton
  }
}
