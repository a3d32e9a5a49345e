// Stands in for androidx.lifecycle.ViewModelProvider: the served jar is an AAR, and the
// extras here are app.viewmodel's own CreationExtras, not androidx's.
package androidx.lifecycle;

import app.viewmodel.CreationExtras;

/** Holds the Factory contract that InitializerViewModelFactory implements. */
public class ViewModelProvider {
  /** Builds view models, with or without creation extras. */
  public interface Factory {
    <T extends ViewModel> T create(Class<T> modelClass);

    <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
  }
}
