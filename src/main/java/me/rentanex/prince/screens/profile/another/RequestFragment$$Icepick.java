/*
 * Saves and restores RequestFragment's mRequest as a Serializable in a Bundle, keyed with this
 * class's name as a prefix. Save calls the superclass injector first, and restore calls it after
 * its own field.
 */
package me.rentanex.prince.screens.profile.another;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.model.Request;

public class RequestFragment$$Icepick<T extends me.rentanex.prince.screens.profile.another.RequestFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("me.rentanex.prince.screens.profile.another.RequestFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state, as on a first creation, leaves mRequest untouched.
    if (state == null) return;
    target.mRequest = (me.rentanex.prince.model.Request) H.getSerializable(state, "mRequest");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mRequest", target.mRequest);
  }
}
