/*
 * Stand-in for Google Play Billing (billing 3.x API), which no reachable registry serves.
 * A billing service: it answers unpaid. See BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play Store stand-in: every sku exists, every purchase flow ends unpaid (USER_CANCELED) and
 * nothing is owned. Only a test's own call to {@link #deliverPurchase} hands a purchase in; it is
 * then owned until consumed.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static BillingClient last;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here. The real builder records the flag, and its build() throws when the flag
         * was never set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            last = new BillingClient(listener);
            return last;
        }
    }

    /** The client built last, as the app holds it. */
    public static BillingClient getLastClient() {
        return last;
    }

    /** A test's own call: the store completes a purchase and hands it to the app's listener. */
    public static void deliverPurchase(Purchase purchase) {
        last.owned.add(purchase);
        last.post(ok(), Collections.singletonList(purchase));
    }

    /**
     * Setup always succeeds here, posted to the main looper, and onBillingServiceDisconnected is
     * never called. A real connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(ok());
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            postSkus(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null, responseListener);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType() + "\"}"));
            }
        } catch (JSONException e) {
            postSkus(new BillingResult(BillingResponseCode.DEVELOPER_ERROR), null, responseListener);
            return;
        }
        postSkus(ok(), details, responseListener);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // The user leaves the store's purchase screen without paying.
        post(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(ok(), new ArrayList<>(owned));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : owned) {
            if (ready && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private void post(final BillingResult result, final List<Purchase> purchases) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private void postSkus(final BillingResult result, final List<SkuDetails> details, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }
}
