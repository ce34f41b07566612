/*
 * Saves and restores MyProfileFragment's @State wish field in a Bundle, through a helper built
 * from a key prefix and a bundler map. Restore reads the wish before calling super; save calls
 * super before writing the wish.
 */
package me.rentanex.prince.screens.profile.my;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.model.Wish;

public class MyProfileFragment$$Icepick<T extends MyProfileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper helper = new Injector.Helper("me.rentanex.prince.screens.profile.my.MyProfileFragment$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the field keeps whatever value it already has.
    if (state == null) return;
    target.wish = (me.rentanex.prince.model.Wish) helper.getSerializable(state, "wish");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putSerializable(state, "wish", target.wish);
  }

}
