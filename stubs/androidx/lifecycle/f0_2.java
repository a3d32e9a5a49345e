package androidx.lifecycle;

public class f0_2 {
  public static ViewModel a(ViewModelProvider.Factory factory, Class cls) {
    throw new UnsupportedOperationException("TODO");
  }
}
