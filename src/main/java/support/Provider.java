/*
 * A no-argument factory. Callers cast the returned object to the type they expect.
 */
package support;

/** Hands out an object on each call to get(). */
public interface Provider {
  Object get();
}
