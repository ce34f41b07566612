/*
 * Sets up the shared libraries, the dependency component and in-app billing once per process,
 * before any activity or service runs, then hands them out through getters. onCreate must finish
 * before any getter is used, since the component, the checkout and the static typeface stay null
 * until then. The server endpoint chosen in onCreate is fixed into the ServerModule, so every
 * RequestManager handed out afterwards talks to that one endpoint.
 */
package me.rentanex.prince;

import android.app.Application;
import android.graphics.Typeface;

import com.belmemex.datamanager.DataManager;
import com.belmemex.lightutils.utils.U;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Collections;

import me.rentanex.prince.dagger.DaggerPrinceComponent;
import me.rentanex.prince.dagger.PrinceComponent;
import me.rentanex.prince.dagger.ServerModule;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.serverapi.RequestManager;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;

/**
 * Initialises the libraries before any screen and holds the component, the server and the
 * application-wide checkout.
 */
public class PrinceApplication extends Application {
    /**
     * System property that overrides the server endpoint setting (R.string.server_endpoint).
     */
    public static final String PROPERTY_SERVER_ENDPOINT = "prince.server";
    /**
     * The single subscription product registered with the checkout below;
     * getSKUPremiumSubscription exposes it so screens buy the same id.
     */
    private static final String SKU_PREMIUM_SUBSCRIPTION = "premium_subscription";

    /**
     * Static so getRegularTypeface works without a context; loaded once from assets in onCreate.
     */
    private static Typeface sRegularTypeface;

    private PrinceComponent mComponent;
    private Checkout mCheckout;

    @Override
    public void onCreate() {
        super.onCreate();

        // DataManager is initialised first because other code reaches it through
        // DataManager.getInstance(), for example RegistrationIntentService when it saves the push
        // token.
        DataManager.init(this);
        U.init(this);
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        sRegularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The system property wins over the resource: when no "prince.server" property is set, the
        // endpoint is the R.string.server_endpoint string.
        final String endpoint = System.getProperty(PROPERTY_SERVER_ENDPOINT, getString(R.string.server_endpoint));
        // build() throws IllegalStateException without a ServerModule, so the module must be
        // passed here.
        mComponent = DaggerPrinceComponent.builder()
                .serverModule(new ServerModule(endpoint))
                .build();

        // The store's public key is not known here: this one is no key, so no purchase passes the
        // verification.
        final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return "unknown";
            }
        });
        // One checkout for the whole application, with only the subscription SKU registered.
        mCheckout = Checkout.forApplication(billing, Products.create()
                .add(ProductTypes.SUBSCRIPTION, Collections.singletonList(SKU_PREMIUM_SUBSCRIPTION)));
    }

    public PrinceComponent getComponent() {
        return mComponent;
    }

    public PrinceComponent getServicesComponent() {
        return mComponent;
    }

    public RequestManager getRequestManager() {
        // The component caches its RequestManager, so every call returns the same instance.
        return mComponent.requestManager();
    }

    /**
     * Shows the activity's progress, which its PrinceCallback hides after the result.
     */
    public RequestManager getRequestManager(BaseActivity activity) {
        activity.showProgress();
        return getRequestManager();
    }

    public Checkout getCheckout() {
        return mCheckout;
    }

    public static Typeface getRegularTypeface() {
        return sRegularTypeface;
    }

    public static String getSKUPremiumSubscription() {
        return SKU_PREMIUM_SUBSCRIPTION;
    }
}
