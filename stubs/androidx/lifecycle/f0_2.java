// Stands in for the androidx lifecycle helper behind the default ViewModelProvider.Factory
// create(Class), under the name its caller uses; the served androidx jars are AARs.
package androidx.lifecycle;

/** The default create(Class) of a factory that needs CreationExtras: it always refuses. */
public final class f0_2 {
  private f0_2() {}

  public static ViewModel a(ViewModelProvider.Factory factory, Class cls) {
    throw new UnsupportedOperationException("Factory.create(Class) is unsupported: this factory"
        + " requires CreationExtras to be passed into create(Class, CreationExtras)");
  }
}
