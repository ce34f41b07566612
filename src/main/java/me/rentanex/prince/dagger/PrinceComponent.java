/*
 * Declares the component Dagger builds from the analytics, data-manager and server modules. Two
 * provision methods hand out the RequestManager and SettingsService directly, and one inject
 * method per screen or service fills that target's @Inject fields. The @Singleton scope matches
 * the @Singleton provides methods in ServerModule: Dagger rejects scoped bindings in an unscoped
 * component, and with the scope each such object exists once per component instance.
 */
package me.rentanex.prince.dagger;

import dagger.Component;

import javax.inject.Singleton;

import me.rentanex.prince.gcm.PrinceGcmListenerService;
import me.rentanex.prince.screens.SplashActivity;
import me.rentanex.prince.screens.TellFragment;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.auth.EmailAuthActivity;
import me.rentanex.prince.screens.base.BaseBillingActivity;
import me.rentanex.prince.screens.chat.ChatFragment;
import me.rentanex.prince.screens.chats.ChatsFragment;
import me.rentanex.prince.screens.profile.another.ProfileFragment;
import me.rentanex.prince.screens.profile.my.MyProfileFragment;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.services.SettingsService;

/**
 * The application's component; PrinceApplication hands it out both as getComponent() and as
 * getServicesComponent().
 */
@Singleton
@Component(modules = {AnalyticsModule.class, DataManagerModule.class, ServerModule.class})
public interface PrinceComponent {
    // Returns the same instance on every call because its binding is @Singleton.
    RequestManager requestManager();

    SettingsService settingsService();

    // Dagger picks the inject method by the argument's static type, so a subclass passed here gets
    // only the fields declared in BaseBillingActivity and its superclasses.
    void inject(BaseBillingActivity activity);

    void inject(SplashActivity activity);

    void inject(NewWishActivity activity);

    void inject(TellFragment fragment);

    void inject(AuthActivity activity);

    void inject(EmailAuthActivity activity);

    void inject(ChatsFragment fragment);

    void inject(ChatFragment fragment);

    void inject(MyProfileFragment fragment);

    void inject(ProfileFragment fragment);

    void inject(WishesFragment fragment);

    void inject(PrinceGcmListenerService service);
}
