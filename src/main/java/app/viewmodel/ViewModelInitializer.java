/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras;
 * InitializerViewModelFactory matches requests on getClazz and then calls getInitializer.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelInitializer<T extends ViewModel> {
    private final Class<T> clazz;
    private final Function1<CreationExtras, T> initializer;

    public ViewModelInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.clazz = clazz;
        // The cast narrows the wildcard types so that callers receive a Function1<CreationExtras,
        // T>; generic erasure means no check happens at run time.
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Class<T> getClazz() {
        return this.clazz;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
