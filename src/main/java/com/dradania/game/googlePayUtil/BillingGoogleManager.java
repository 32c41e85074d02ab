/*
 * Wraps one BillingClient bound to an Activity: the constructor connects at once and reports
 * readiness through onBillingClientSetupFinished. Every request goes through
 * executeServiceRequest, which runs it now when connected, or after a fresh connection otherwise.
 * Purchases arrive both from the purchase flow in onPurchasesUpdated and from queryPurchases, and
 * both hand their lists to the same listener method. consumeAsync reports back through
 * onConsumeFinished, and destroy ends the connection.
 */
package com.dradania.game.googlePayUtil;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradania.game.utiltools.LogTools;

import java.util.Collections;
import java.util.List;

/**
 * 封装 Google Play 的 BillingClient：连接、查询商品、发起支付、查询和消耗订单
 */
public class BillingGoogleManager implements PurchasesUpdatedListener {

    /**
     * Owner-side callbacks: setup finished, a consume done with its token, and purchase lists
     * coming from both the flow and queries.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(BillingResult billingResult, String token);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup result and a disconnect; requests check it to decide
     * whether to reconnect first.
     */
    private boolean mIsServiceConnected;

    public BillingGoogleManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // This object is registered as the purchase listener, so results of launchBillingFlow come
        // back to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogTools.d("谷歌支付连接结果: " + billingResult.getResponseCode());
                // On any non-OK setup code the queued runnable never runs and the flag stays
                // false; the next request starts a new connection attempt.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next request reconnect before it runs.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Each call made while disconnected starts its own connection attempt, which carries its own
     * runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(final String skuId, final String payload) {
        // Queries the single SKU as an in-app product and launches the flow with the first detail
        // returned.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, Collections.singletonList(skuId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query or a null or empty detail list ends here with only a log line;
                // nothing reaches the owner.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    LogTools.d("谷歌商品查询失败: " + skuId);
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .setObfuscatedAccountId(payload)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        });
    }

    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Reads the billing client's in-app purchases; a non-OK code or a null list
                // delivers nothing to the listener.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                    mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The token passed on is the one the billing client reports for this
                        // consume.
                        mBillingUpdatesListener.onConsumeFinished(billingResult, purchaseToken);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, any error code, or OK with a null list ends in the log line below with no
        // listener call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            LogTools.i("谷歌支付未完成: " + billingResult.getResponseCode());
        }
    }

    public void destroy() {
        if (mBillingClient != null) {
            // The client is nulled after endConnection, so a second destroy call does nothing.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
