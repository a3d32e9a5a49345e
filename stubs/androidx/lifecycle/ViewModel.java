// Stands in for androidx.lifecycle.ViewModel (lifecycle-viewmodel is served only as an AAR).
package androidx.lifecycle;

/** Base type of the view models that app.viewmodel builds. */
public abstract class ViewModel {}
