/*
 * Fills the injected fields of a SplashActivity from six providers. The constructor stores one
 * Provider per field, and create builds the same thing typed as the MembersInjector interface.
 * injectMembers asks each provider for a value in turn and writes it straight into the
 * package-visible field. The static inject methods each set a single field, for callers that need
 * one dependency at a time.
 */
package me.rentanex.prince.screens;

import com.belmemex.datamanager.DataManager;
import com.wayd.analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<UserService> userServiceProvider;

    private final Provider<RequestManager> mRequestManagerProvider;

    private final Provider<RxRequestManager> rxRequestManagerProvider;

    private final Provider<Analytics> analyticsProvider;

    private final Provider<DataManager> dataManagerProvider;

    private final Provider<SettingsService> settingsServiceProvider;

    public SplashActivity_MembersInjector(
            Provider<UserService> userServiceProvider,
            Provider<RequestManager> mRequestManagerProvider,
            Provider<RxRequestManager> rxRequestManagerProvider,
            Provider<Analytics> analyticsProvider,
            Provider<DataManager> dataManagerProvider,
            Provider<SettingsService> settingsServiceProvider) {
        // These asserts reject null providers only when Java assertions are enabled. Otherwise a
        // null provider surfaces later as a NullPointerException in injectMembers.
        assert userServiceProvider != null;
        this.userServiceProvider = userServiceProvider;
        assert mRequestManagerProvider != null;
        this.mRequestManagerProvider = mRequestManagerProvider;
        assert rxRequestManagerProvider != null;
        this.rxRequestManagerProvider = rxRequestManagerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
        assert settingsServiceProvider != null;
        this.settingsServiceProvider = settingsServiceProvider;
    }

    public static MembersInjector<SplashActivity> create(
            Provider<UserService> userServiceProvider,
            Provider<RequestManager> mRequestManagerProvider,
            Provider<RxRequestManager> rxRequestManagerProvider,
            Provider<Analytics> analyticsProvider,
            Provider<DataManager> dataManagerProvider,
            Provider<SettingsService> settingsServiceProvider) {
        return new SplashActivity_MembersInjector(
                userServiceProvider,
                mRequestManagerProvider,
                rxRequestManagerProvider,
                analyticsProvider,
                dataManagerProvider,
                settingsServiceProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        // A null activity is rejected before any provider is consulted, so no get() call runs for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fills the user-service field handled by BaseBillingActivity_MembersInjector first, from
        // the same provider used for mUserService on the next line. Each line calls get()
        // separately, so the two fields hold one object only if that binding hands back the same
        // instance each time.
        BaseBillingActivity_MembersInjector.injectUserService(instance, userServiceProvider);
        instance.mUserService = userServiceProvider.get();
        instance.mRequestManager = mRequestManagerProvider.get();
        instance.rxRequestManager = rxRequestManagerProvider.get();
        instance.analytics = analyticsProvider.get();
        instance.dataManager = dataManagerProvider.get();
        instance.settingsService = settingsServiceProvider.get();
    }

    /**
     * Sets only mUserService. Unlike injectMembers, it does not check instance for null, so a null
     * instance fails on the field write.
     */
    public static void injectMUserService(
            SplashActivity instance, Provider<UserService> mUserServiceProvider) {
        instance.mUserService = mUserServiceProvider.get();
    }

    /**
     * Like the other static helpers, this calls get() once for its own field and leaves every
     * other field untouched.
     */
    public static void injectMRequestManager(
            SplashActivity instance, Provider<RequestManager> mRequestManagerProvider) {
        instance.mRequestManager = mRequestManagerProvider.get();
    }

    public static void injectRxRequestManager(
            SplashActivity instance, Provider<RxRequestManager> rxRequestManagerProvider) {
        instance.rxRequestManager = rxRequestManagerProvider.get();
    }

    public static void injectAnalytics(
            SplashActivity instance, Provider<Analytics> analyticsProvider) {
        instance.analytics = analyticsProvider.get();
    }

    public static void injectDataManager(
            SplashActivity instance, Provider<DataManager> dataManagerProvider) {
        instance.dataManager = dataManagerProvider.get();
    }

    public static void injectSettingsService(
            SplashActivity instance, Provider<SettingsService> settingsServiceProvider) {
        instance.settingsService = settingsServiceProvider.get();
    }
}
