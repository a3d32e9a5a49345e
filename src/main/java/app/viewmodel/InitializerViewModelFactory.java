/*
 * Builds a ViewModel by looking up the requested class among the ViewModelInitializer entries
 * given at construction and calling the matching entry's function with the creation extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // Every initializer is scanned. When several match, the last one's result wins, and a
        // result that is not a ViewModel sets viewModel back to null.
        for (ViewModelInitializer<?> initializer : initializers) {
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
                Object result = initializer.getInitializer().invoke(extras);
                viewModel = result instanceof ViewModel ? (ViewModel) result : null;
            }
        }
        if (viewModel != null) {
            return (T) viewModel;
        }
        // Reached when no initializer matched, or when the last matching one returned something
        // other than a ViewModel.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
