/*
 * A base class holding an insertion-ordered map from Key to value; getMap hands out the map
 * itself, not a copy, so writes through it change these extras.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values keyed by Key that a ViewModelInitializer reads while building its view model. */
public abstract class CreationExtras {
  private final Map<Key<?>, Object> map = new LinkedHashMap<>();

  public final Map<Key<?>, Object> getMap() {
    return map;
  }

  /** Extras with no values, the start of a MutableExtras made without arguments. */
  public static final class Empty extends CreationExtras {
    /**
     * One shared instance; the private constructor stops any other from being made.
     */
    public static final Empty INSTANCE = new Empty();

    private Empty() {}
  }

  /** Identifies one value; compared by identity, so callers keep one instance per value. */
  public interface Key<T> {}
}
