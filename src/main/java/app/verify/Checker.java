/*
 * Declares a deprecated contract whose single method reports a boolean check result.
 */
package app.verify;

@Deprecated
public interface Checker {
  @Deprecated
  boolean check();
}
