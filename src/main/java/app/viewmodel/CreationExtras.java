package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
  private final Map<Key<?>, Object> map = new LinkedHashMap<>();

  public final Map<Key<?>, Object> getMap() {
    return map;
  }

  public static final class Empty extends CreationExtras {
    public static final Empty INSTANCE = new Empty();
  }

  public interface Key<T> {}
}
