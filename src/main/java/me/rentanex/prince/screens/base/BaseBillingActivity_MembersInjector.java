/*
 * Dagger members injector that sets a BaseBillingActivity's userService field from a UserService
 * provider, either through injectMembers or the static injectUserService.
 */
package me.rentanex.prince.screens.base;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.UserService;

public final class BaseBillingActivity_MembersInjector
        implements MembersInjector<BaseBillingActivity> {
    private final Provider<UserService> userServiceProvider;

    public BaseBillingActivity_MembersInjector(Provider<UserService> userServiceProvider) {
        // The assert only checks for a null provider when assertions are enabled.
        assert userServiceProvider != null;
        this.userServiceProvider = userServiceProvider;
    }

    public static MembersInjector<BaseBillingActivity> create(
            Provider<UserService> userServiceProvider) {
        return new BaseBillingActivity_MembersInjector(userServiceProvider);
    }

    @Override
    public void injectMembers(BaseBillingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on every call, so whether instances are shared depends on its
        // scope.
        instance.userService = userServiceProvider.get();
    }

    /**
     * Static form that needs no injector instance; unlike injectMembers it does not check instance
     * for null.
     */
    public static void injectUserService(
            BaseBillingActivity instance, Provider<UserService> userServiceProvider) {
        instance.userService = userServiceProvider.get();
    }
}
