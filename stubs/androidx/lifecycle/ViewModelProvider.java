// Stands in for androidx.lifecycle.ViewModelProvider: the served jar is an AAR, and the
// extras here are app.viewmodel's own CreationExtras, not androidx's.
package androidx.lifecycle;

import app.viewmodel.CreationExtras;

/** Holds the Factory contract that InitializerViewModelFactory implements. */
public class ViewModelProvider {
  /** Builds view models; a factory that needs CreationExtras refuses create(Class). */
  public interface Factory {
    /**
     * create(Class, CreationExtras) below has no default here, while androidx's default delegates
     * to create(Class).
     */
    default <T extends ViewModel> T create(Class<T> modelClass) {
      throw new UnsupportedOperationException("Factory.create(Class) is unsupported: this factory"
          + " requires CreationExtras to be passed into create(Class, CreationExtras)");
    }

    <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
  }
}
