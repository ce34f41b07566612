// Replacement for Icepick (not served): the type of the custom bundlers an X$$Icepick class names.
// The app's X$$Icepick classes register none, so it has no members.
package icepick;

public interface Bundler<T> {
}
