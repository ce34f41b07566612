/*
 * Provides a base activity that sells one premium subscription through the Checkout billing
 * library. onCreate injects the user service, starts a checkout tied to this activity, loads the
 * subscription price when not on an emulator, and registers the purchase flow that purchasePremium
 * later launches into. A successful purchase is sent to the server, then consumed, then reported
 * to analytics and handed to the optional onPurchaseSuccess hook; failures with a message show an
 * alert. The checkout is stopped in onDestroy and must receive activity results for purchases to
 * finish.
 */
package me.rentanex.prince.screens.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.wayd.analytics.Analytics;

import java.util.List;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.services.UserService;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseBillingActivity extends AppCompatActivity {

    /**
     * Filled by the application component in onCreate and null before that, so nothing may use it
     * earlier.
     */
    @Inject
    UserService userService;
    /**
     * Created and started in onCreate and stopped in onDestroy; each billing request waits on it
     * through whenReady.
     */
    private ActivityCheckout mCheckout;
    /**
     * Stays null on emulators, when the subscription has no SKU, or until the inventory finishes
     * loading.
     */
    private Sku.Price mPremiumPrice;
    /**
     * Optional hook run after the server update and the consume both succeed; when null, nothing
     * extra happens.
     */
    public Runnable onPurchaseSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getApplication()).getComponent().inject(this);

        mCheckout = Checkout.forActivity(this, ((PrinceApplication) getApplication()).getCheckout());
        mCheckout.start();

        if (!Utils.isEmulator()) {
            final Inventory inventory = getCheckout().loadInventory();
            // The callback fires asynchronously, so getPremiumPrice() can return null for a while
            // after onCreate; only the first subscription SKU's price is kept.
            inventory.whenLoaded(products -> {
                // The subscription product has no SKU where the store is missing; the price then
                // stays null.
                final List<Sku> skus = products.get(ProductTypes.SUBSCRIPTION).getSkus();
                if (!skus.isEmpty()) {
                    mPremiumPrice = skus.get(0).detailedPrice;
                }
            });
        }

        // Registering the flow here lets purchasePremium pass mCheckout.getPurchaseFlow() later;
        // the flow's outcome arrives only through onActivityResult.
        getCheckout().createPurchaseFlow(new RequestListener<Purchase>() {

            @Override
            public void onSuccess(@NonNull Purchase result) {
                Log.d("billing", "result: " + result.toJson());

                // The server records the purchase data and signature on an io thread, then the
                // token is consumed, and only when both succeed do analytics and the hook run; a
                // failure in either step goes straight to the error handler.
                userService.updateSubscriptionInfo(result.data, result.signature)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(serverResult -> consume(result.token))
                        .subscribe(consumeResult -> {

                            // With no loaded price the purchase is tracked as amount 0 in "rub";
                            // otherwise the SKU's own amount and currency are reported.
                            Sku.Price price = getPremiumPrice();
                            long amount = 0;
                            String currency = "rub";
                            if (price != null && "prod".equals("prod")) {
                                amount = price.amount;
                                currency = price.currency;
                            }
                            Analytics.getInstance().trackPurchaseWithItemName(
                                    BaseBillingActivity.this,
                                    result.sku, amount, currency);

                            if (onPurchaseSuccess != null) {
                                onPurchaseSuccess.run();
                            }

                        }, throwable -> {
                            // A throwable with a null or empty message is dropped without any
                            // alert.
                            final String msg = throwable.getMessage();
                            if (msg != null && !msg.isEmpty()) {
                                AlertManager.manager(BaseBillingActivity.this)
                                        .showAlert(msg);
                            }
                        });
            }

            @Override
            public void onError(int response, Exception e) {
                Log.d("billing", "response: " + response);

                final String msg = e.getMessage();
                if (msg != null && !msg.isEmpty()) {
                    AlertManager.manager(BaseBillingActivity.this)
                            .showAlert(msg);
                }
            }
        });
    }

    /**
     * Returns true only for a user whose isHot() is true and whose stored "SubscriptionInfo"
     * reports no subscription. For example, a hot user with isSubscribed() false gets true, while
     * a user who is not hot gets false without the store being read.
     */
    public boolean needShowPremiumDialog(User user) {

        boolean needShowPremiumDialog;

        needShowPremiumDialog = user.isHot();
        if (needShowPremiumDialog) {

            final PremiumInfo premiumInfo = DataManager
                    .getInstance()
                    .load("SubscriptionInfo", PremiumInfo.class);

            if (premiumInfo.isSubscribed()) {
                needShowPremiumDialog = false;

            } else {
                needShowPremiumDialog = true;
            }
        }

        return needShowPremiumDialog;
    }

    public void purchasePremium() {
        mCheckout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                // Runs once billing is ready, so the user id is read at launch time. The SHA-1
                // digest is 20 bytes, which makes the payload 40 hex characters.
                final String userId = userService.getCurrentUser().getId();
                // developer payload: hex-encoded SHA-1 of the user id
                String payload = new String(Hex.encodeHex(DigestUtils.sha1(userId)));

                // The product type comes from comparing two fixed strings; as written they differ,
                // so SUBSCRIPTION is requested.
                requests.purchase(
                        "prod".equals("dev")
                                ? ProductTypes.IN_APP
                                : ProductTypes.SUBSCRIPTION,
                        PrinceApplication.getSKUPremiumSubscription(),
                        payload, mCheckout.getPurchaseFlow());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping before super releases the billing connection opened by start() in onCreate.
        mCheckout.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flow gets its Purchase or error only from this forwarded result, so without
        // it the listener registered in onCreate never fires.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    public ActivityCheckout getCheckout() {
        return mCheckout;
    }

    /**
     * Callback form of consume: the request is queued until the checkout is ready, and the outcome
     * goes straight to onConsumed.
     */
    protected void consume(String token, RequestListener<Object> onConsumed) {
        mCheckout.whenReady(new Checkout.ListenerAdapter() {

            @Override
            public void onReady(BillingRequests requests) {
                requests.consume(token, onConsumed);
            }
        });
    }

    /**
     * Emits the consume result once and completes, or logs the response code and emits the
     * library's exception. Nothing is requested until subscription, and each subscription sends
     * its own consume request.
     */
    protected Observable<Object> consume(String token) {
        return Observable.create(subscriber -> {

            mCheckout.whenReady(new Checkout.ListenerAdapter() {
                @Override
                public void onReady(BillingRequests requests) {
                    requests.consume(token, new RequestListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(int response, Exception e) {
                            Log.e("billing", "response: " + response);
                            subscriber.onError(e);
                        }
                    });
                }
            });
        });
    }

    public Sku.Price getPremiumPrice() {
        return mPremiumPrice;
    }

    /**
     * Replaces the loaded price; an inventory load that finishes later can overwrite it again.
     */
    public void setPremiumPrice(Sku.Price premiumPrice) {
        mPremiumPrice = premiumPrice;
    }
}
