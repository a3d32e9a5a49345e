package androidx.lifecycle;

import app.viewmodel.CreationExtras;

public class ViewModelProvider {
  public interface Factory {
    <T extends ViewModel> T create(Class<T> modelClass);

    <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
  }
}
