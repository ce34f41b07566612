// Host stand-in: the hidden framework interface Fresco 0.9.0 uses, which android-all 15 lacks.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
