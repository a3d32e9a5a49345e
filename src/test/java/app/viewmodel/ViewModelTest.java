/*
 * Plain JUnit checks of MutableExtras and InitializerViewModelFactory. One test shows that copying
 * extras and then setting values changes only the copy. The other shows that the factory builds a
 * model through its registered initializer from the given extras, refuses classes it has no
 * initializer for, and refuses the overload without extras.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModel;
import java.util.Map;
import org.junit.Test;

public class ViewModelTest {
  /**
   * Each key is a separate anonymous-class instance, used below as a map key.
   */
  static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() {};
  static final CreationExtras.Key<Integer> SEATS = new CreationExtras.Key<Integer>() {};

  static final class Lobby extends ViewModel {
    final Object name;

    Lobby(Object name) {
      this.name = name;
    }
  }

  static final class Other extends ViewModel {}

  @Test
  public void mutableExtrasCopyThenSet() {
    MutableExtras first = new MutableExtras();
    first.set(NAME, "red");
    // The copy starts from first's values; the later set calls must not reach first, as the first
    // assertion checks.
    MutableExtras copy = new MutableExtras(first);
    copy.set(NAME, "blue");
    copy.set(SEATS, 4);
    assertEquals(Map.of(NAME, "red"), first.getMap());
    assertEquals(Map.of(NAME, "blue", SEATS, 4), copy.getMap());
  }

  @Test
  public void factoryBuildsFromExtrasAndRefusesOtherwise() {
    // The only initializer is for Lobby; it reads NAME from whatever extras the factory passes.
    InitializerViewModelFactory factory = new InitializerViewModelFactory(
        new ViewModelInitializer<>(Lobby.class, extras -> new Lobby(extras.getMap().get(NAME))));
    MutableExtras extras = new MutableExtras();
    extras.set(NAME, "room");
    assertEquals("room", factory.create(Lobby.class, extras).name);
    // Other has no initializer, so create throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> factory.create(Other.class, extras));
    UnsupportedOperationException e =
        assertThrows(UnsupportedOperationException.class, () -> factory.create(Lobby.class));
    assertTrue(e.getMessage().contains("requires CreationExtras"));
  }
}
