package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {
    public MutableExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Starts with every entry of initialExtras. Later set calls add to this object's own map.
        getMap().putAll(initialExtras.getMap());
    }

    public MutableExtras(CreationExtras creationExtras, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of i means creationExtras was left out, so Empty.INSTANCE is used in its place.
        this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : creationExtras);
    }

    public MutableExtras() {
        this(null, 1, null);
    }

    public final <T> void set(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A key that is already present gets its value replaced.
        getMap().put(key, value);
    }
}
