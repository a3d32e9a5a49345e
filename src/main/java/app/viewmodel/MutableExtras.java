/*
 * A CreationExtras that starts as a copy of another instance's map and can then be changed key by
 * key through set.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {
    public MutableExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        getMap().putAll(initialExtras.getMap());
    }

    public MutableExtras(CreationExtras initialExtras, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0 of defaultsMask means initialExtras was left out, so Empty.INSTANCE is used in its
        // place.
        this((defaultsMask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    /**
     * The mask value 1 makes the contents of CreationExtras.Empty.INSTANCE the starting point.
     */
    public MutableExtras() {
        this(null, 1, null);
    }

    public final <T> void set(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A second set with the same key replaces the earlier value.
        getMap().put(key, value);
    }
}
