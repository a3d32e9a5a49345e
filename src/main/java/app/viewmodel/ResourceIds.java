/*
 * Holds a single integer id, set once when the class loads.
 */
package app.viewmodel;

public final class ResourceIds {
    public static final int layoutId;

    static {
        layoutId = 2131231206;
    }
}
