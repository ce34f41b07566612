/*
 * Saves and restores ProfileFragment's mWish and mUser as Serializable values in a Bundle, with
 * keys prefixed by this class's name through the helper. Save runs the superclass injector first,
 * and restore runs it last.
 */
package me.rentanex.prince.screens.profile.another;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;

public class ProfileFragment$$Icepick<T extends me.rentanex.prince.screens.profile.another.ProfileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("me.rentanex.prince.screens.profile.another.ProfileFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, as on a first creation, both fields keep their current values.
    if (state == null) return;
    target.mWish = (me.rentanex.prince.model.Wish) H.getSerializable(state, "mWish");
    target.mUser = (me.rentanex.prince.model.User) H.getSerializable(state, "mUser");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mWish", target.mWish);
    H.putSerializable(state, "mUser", target.mUser);
  }
}
