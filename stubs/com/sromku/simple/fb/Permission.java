// Stand-in for the Simple Facebook library (not served): a Facebook permission. The sign-in
// stand-in grants none, so the callers only need the type.
package com.sromku.simple.fb;

/**
 * Empty, unlike the library's permission constants.
 */
public enum Permission {
}
