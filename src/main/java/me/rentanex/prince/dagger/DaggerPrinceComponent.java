/*
 * Implements the application's component by wiring module factories into cached providers and
 * members injectors. initialize builds every provider once and wraps each in DoubleCheck, so a
 * factory runs at most once and every later get() returns the same object; this gives each
 * @Singleton binding one instance per component. Providers that others depend on, the two request
 * managers and the data manager, are created before the service providers that take them. Each
 * inject method hands its target to a members injector, which fills the target's @Inject fields
 * from these shared providers.
 */
package me.rentanex.prince.dagger;

import com.belmemex.datamanager.DataManager;
import com.wayd.analytics.Analytics;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.rentanex.prince.gcm.PrinceGcmListenerService;
import me.rentanex.prince.gcm.PrinceGcmListenerService_MembersInjector;
import me.rentanex.prince.screens.SplashActivity;
import me.rentanex.prince.screens.SplashActivity_MembersInjector;
import me.rentanex.prince.screens.TellFragment;
import me.rentanex.prince.screens.TellFragment_MembersInjector;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.auth.AuthActivity_MembersInjector;
import me.rentanex.prince.screens.auth.EmailAuthActivity;
import me.rentanex.prince.screens.auth.EmailAuthActivity_MembersInjector;
import me.rentanex.prince.screens.base.BaseBillingActivity;
import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.screens.chat.ChatFragment;
import me.rentanex.prince.screens.chat.ChatFragment_MembersInjector;
import me.rentanex.prince.screens.chats.ChatsFragment;
import me.rentanex.prince.screens.chats.ChatsFragment_MembersInjector;
import me.rentanex.prince.screens.profile.another.ProfileFragment;
import me.rentanex.prince.screens.profile.another.ProfileFragment_MembersInjector;
import me.rentanex.prince.screens.profile.my.MyProfileFragment;
import me.rentanex.prince.screens.profile.my.MyProfileFragment_MembersInjector;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity_MembersInjector;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.screens.wishes.WishesFragment_MembersInjector;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.services.WishService;

/**
 * PrinceComponent as Dagger 2 generates it: singleton providers from the module factories, and one
 * members injector per inject target.
 */
public final class DaggerPrinceComponent implements PrinceComponent {
  /**
   * Cached providers, one per binding, set only in initialize and shared by every injector below.
   */
  private Provider<Analytics> providesAnalyticsProvider;

  private Provider<DataManager> providesDataManagerProvider;

  private Provider<RequestManager> providesRequestManagerProvider;

  private Provider<RxRequestManager> providesRxRequestManagerProvider;

  private Provider<UserService> providesUserServiceProvider;

  private Provider<ChatService> providesChatServiceProvider;

  private Provider<WishService> providesWishServiceProvider;

  private Provider<SettingsService> providesSettingsServiceProvider;

  /**
   * One injector per inject target, each built over the providers that target needs.
   */
  private MembersInjector<BaseBillingActivity> baseBillingActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<NewWishActivity> newWishActivityMembersInjector;

  private MembersInjector<TellFragment> tellFragmentMembersInjector;

  private MembersInjector<AuthActivity> authActivityMembersInjector;

  private MembersInjector<EmailAuthActivity> emailAuthActivityMembersInjector;

  private MembersInjector<ChatsFragment> chatsFragmentMembersInjector;

  private MembersInjector<ChatFragment> chatFragmentMembersInjector;

  private MembersInjector<MyProfileFragment> myProfileFragmentMembersInjector;

  private MembersInjector<ProfileFragment> profileFragmentMembersInjector;

  private MembersInjector<WishesFragment> wishesFragmentMembersInjector;

  private MembersInjector<PrinceGcmListenerService> princeGcmListenerServiceMembersInjector;

  private DaggerPrinceComponent(Builder builder) {
    // Checked only when assertions are enabled; the private constructor is reached only through
    // Builder.build, which passes itself.
    assert builder != null;
    initialize(builder);
  }

  /**
   * The only way to obtain a component, since the constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: a provider must be assigned before any factory that takes it is created,
   * otherwise the factory would capture null. For example, providesUserServiceProvider is created
   * after the request-manager, rx-request-manager and data-manager providers it receives.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck.provider keeps the first value the factory returns, so later get() calls return
    // that object instead of calling the module again.
    this.providesAnalyticsProvider =
        DoubleCheck.provider(AnalyticsModule_ProvidesAnalyticsFactory.create(builder.analyticsModule));
    this.providesDataManagerProvider =
        DoubleCheck.provider(DataManagerModule_ProvidesDataManagerFactory.create(builder.dataManagerModule));
    this.providesRequestManagerProvider =
        DoubleCheck.provider(ServerModule_ProvidesRequestManagerFactory.create(builder.serverModule));
    this.providesRxRequestManagerProvider =
        DoubleCheck.provider(ServerModule_ProvidesRxRequestManagerFactory.create(builder.serverModule));
    // UserService, WishService and SettingsService receive the same cached providers, so they
    // share one RequestManager, one RxRequestManager and one DataManager.
    this.providesUserServiceProvider =
        DoubleCheck.provider(ServerModule_ProvidesUserServiceFactory.create(builder.serverModule,
            providesRequestManagerProvider, providesRxRequestManagerProvider, providesDataManagerProvider));
    this.providesChatServiceProvider =
        DoubleCheck.provider(ServerModule_ProvidesChatServiceFactory.create(builder.serverModule,
            providesRequestManagerProvider));
    this.providesWishServiceProvider =
        DoubleCheck.provider(ServerModule_ProvidesWishServiceFactory.create(builder.serverModule,
            providesRequestManagerProvider, providesRxRequestManagerProvider));
    this.providesSettingsServiceProvider =
        DoubleCheck.provider(ServerModule_ProvidesSettingsServiceFactory.create(builder.serverModule,
            providesRxRequestManagerProvider, providesDataManagerProvider));

    // Injectors store providers rather than instances, so nothing is built here; each service is
    // created the first time an injected target asks for it.
    this.baseBillingActivityMembersInjector =
        BaseBillingActivity_MembersInjector.create(providesUserServiceProvider);
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(providesUserServiceProvider, providesRequestManagerProvider,
            providesRxRequestManagerProvider, providesAnalyticsProvider, providesDataManagerProvider,
            providesSettingsServiceProvider);
    this.newWishActivityMembersInjector =
        NewWishActivity_MembersInjector.create(providesUserServiceProvider, providesSettingsServiceProvider);
    this.tellFragmentMembersInjector = TellFragment_MembersInjector.create(providesSettingsServiceProvider);
    this.authActivityMembersInjector =
        AuthActivity_MembersInjector.create(providesUserServiceProvider, providesAnalyticsProvider,
            providesDataManagerProvider);
    this.emailAuthActivityMembersInjector =
        EmailAuthActivity_MembersInjector.create(providesUserServiceProvider);
    this.chatsFragmentMembersInjector = ChatsFragment_MembersInjector.create(providesChatServiceProvider);
    this.chatFragmentMembersInjector =
        ChatFragment_MembersInjector.create(providesChatServiceProvider, providesUserServiceProvider);
    this.myProfileFragmentMembersInjector = MyProfileFragment_MembersInjector.create(providesUserServiceProvider);
    this.profileFragmentMembersInjector = ProfileFragment_MembersInjector.create(providesWishServiceProvider);
    this.wishesFragmentMembersInjector =
        WishesFragment_MembersInjector.create(providesWishServiceProvider, providesUserServiceProvider,
            providesAnalyticsProvider, providesSettingsServiceProvider);
    // The push listener service gets the same ChatService and WishService instances as the
    // screens, because all of them read the same cached providers.
    this.princeGcmListenerServiceMembersInjector =
        PrinceGcmListenerService_MembersInjector.create(providesChatServiceProvider, providesWishServiceProvider);
  }

  @Override
  public RequestManager requestManager() {
    // Reads the cached provider, so PrinceApplication.getRequestManager always receives the same
    // RequestManager.
    return providesRequestManagerProvider.get();
  }

  @Override
  public SettingsService settingsService() {
    return providesSettingsServiceProvider.get();
  }

  /**
   * Each inject method only delegates to the matching injector built in initialize.
   */
  @Override
  public void inject(BaseBillingActivity activity) {
    baseBillingActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SplashActivity activity) {
    splashActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(NewWishActivity activity) {
    newWishActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(TellFragment fragment) {
    tellFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AuthActivity activity) {
    authActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(EmailAuthActivity activity) {
    emailAuthActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ChatsFragment fragment) {
    chatsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ChatFragment fragment) {
    chatFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MyProfileFragment fragment) {
    myProfileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ProfileFragment fragment) {
    profileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(WishesFragment fragment) {
    wishesFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PrinceGcmListenerService service) {
    princeGcmListenerServiceMembersInjector.injectMembers(service);
  }

  /**
   * Collects the modules; only serverModule has a setter, so the analytics and data-manager
   * modules are always the defaults created in build.
   */
  public static final class Builder {
    private AnalyticsModule analyticsModule;

    private DataManagerModule dataManagerModule;

    private ServerModule serverModule;

    private Builder() {
    }

    /**
     * Fills in missing modules with defaults but fails for the server module, which has no
     * no-argument constructor to fall back on.
     */
    public PrinceComponent build() {
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (dataManagerModule == null) {
        this.dataManagerModule = new DataManagerModule();
      }
      if (serverModule == null) {
        throw new IllegalStateException(ServerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPrinceComponent(this);
    }

    public Builder serverModule(ServerModule serverModule) {
      // Rejects null at once with a NullPointerException, so the null check in build fires only
      // when this setter was never called.
      this.serverModule = Preconditions.checkNotNull(serverModule);
      return this;
    }
  }
}
