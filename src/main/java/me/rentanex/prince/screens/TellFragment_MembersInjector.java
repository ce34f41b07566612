/*
 * Fills a TellFragment's settingsService from a stored provider. This happens either for the whole
 * fragment through injectMembers, which rejects a null fragment, or through the static helper that
 * sets the field directly.
 */
package me.rentanex.prince.screens;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.SettingsService;

public final class TellFragment_MembersInjector implements MembersInjector<TellFragment> {
  private final Provider<SettingsService> settingsServiceProvider;

  public TellFragment_MembersInjector(Provider<SettingsService> settingsServiceProvider) {
    assert settingsServiceProvider != null;
    this.settingsServiceProvider = settingsServiceProvider;
  }

  public static MembersInjector<TellFragment> create(
      Provider<SettingsService> settingsServiceProvider) {
    return new TellFragment_MembersInjector(settingsServiceProvider);
  }

  @Override
  public void injectMembers(TellFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so repeated injection may hand the fragment a different
    // instance unless the binding returns a shared one.
    instance.settingsService = settingsServiceProvider.get();
  }

  public static void injectSettingsService(
      TellFragment instance, Provider<SettingsService> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }
}
