/*
 * Tests the SDK's Google Play purchase path under Robolectric. googlePay sends an order to the
 * server, and the billing client ends its own purchase flow unpaid. A purchase that a test hands
 * in is expected to be sent to the server encrypted and then consumed. Each test logs in as a
 * guest first, because the order carries the logged-in uid. Results arrive asynchronously, so the
 * tests wait on server.lastParams or on log lines.
 */
package com.dradania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dradania.game.utiltools.AESEncodeUtil;
import com.dradania.game.utiltools.LoadViewActivty;
import com.dradania.game.utiltools.MgameUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayTest extends SdkTestBase {

    /**
     * Builds a receipt with a fixed order, sku, token and account id. The billing Purchase class
     * reads state 0 as purchased and 4 as pending, so receipt(0) is a paid purchase and receipt(4)
     * a pending one.
     */
    private static String receipt(int state) {
        return "{\"orderId\":\"GPA.1\",\"productId\":\"gem_099\",\"purchaseToken\":\"token-1\",\"purchaseState\":" + state
                + ",\"obfuscatedAccountId\":\"cp-1\"}";
    }

    /**
     * Searches the string form of the whole log list for the tag, so it turns true once any
     * captured message contains the text.
     */
    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).toString().contains(text);
    }

    /**
     * Clears the recorded params first, so the await below passes only on this call's order and
     * not on one left by an earlier call.
     */
    private void order() throws Exception {
        server.lastParams.clear();
        MGameSdk.getInstance().googlePay(activity, "gem_099", "role-7", "0.99", "cp-1", "server-3");
        await(() -> server.lastParams.containsKey("google_pay_order"));
    }

    @Test
    public void orderStartsPurchaseFlowThatEndsUnpaid() throws Exception {
        String uid = guestLogin();
        order();

        Map<String, String> sent = server.lastParams.get("google_pay_order");
        assertEquals("gem_099", sent.get("sku"));
        assertEquals("role-7", sent.get("roleId"));
        assertEquals("server-3", sent.get("serverId"));
        assertEquals(uid, sent.get("userId"));
        assertEquals("cp-1", sent.get("cpOrderId"));
        assertEquals("0.99", sent.get("cText"));
        // The billing client ends every purchase flow with USER_CANCELED, so this message is
        // expected and no new_google_pay check may follow.
        await(() -> logged("MGameSdk", "谷歌支付未完成: " + BillingClient.BillingResponseCode.USER_CANCELED));
        assertNull(server.lastParams.get("new_google_pay"));
    }

    @Test
    public void orderBranches() throws Exception {
        guestLogin();
        // With webPay set, the test expects the order to open the web pay page in LoadViewActivty
        // instead of the store.
        server.webPay = true;
        order();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LoadViewActivty.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1", started[0].getStringExtra("title"));
        assertEquals(server.server.url("/pay.html?cpOrderId=cp-1").toString(), started[0].getStringExtra("loadUrl"));

        // An unknown client user id is expected to make the order fail with the user-not-found
        // toast.
        MgameUtil.getInstance().saveClientUserId("no-such-user");
        order();
        await(() -> "用戶不存在".equals(ShadowToast.getTextOfLatestToast()));

        server.lastParams.clear();
        // With no pay object the call is expected to toast at once and send nothing. The sleep
        // gives any stray request time to arrive before the emptiness check.
        MGameSdk.getInstance().mGamePay = null;
        MGameSdk.getInstance().googlePay(activity, "gem_099", "role-7", "0.99", "cp-2", "server-3");
        assertEquals("支付初始化失敗", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertTrue(server.lastParams.isEmpty());
    }

    @Test
    public void purchaseIsCheckedThenConsumed() throws Exception {
        guestLogin();
        order();
        // Hands in a paid receipt as the store would, which should start the server check and then
        // the consume.
        BillingClient.deliverPurchase(new Purchase(receipt(0), "store-signature"));
        await(() -> logged("MGameSdk", "Consumption successful"));

        Map<String, String> sent = server.lastParams.get("new_google_pay");
        // The receipt is expected to travel AES-encrypted, and decrypting it must give back the
        // exact JSON.
        assertEquals(receipt(0), new AESEncodeUtil().decrypt(sent.get("Receive_data")));
        assertEquals("store-signature", sent.get("paySign"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_purchase 0.99 USD"));
        // Consuming removes the purchase from the client's owned list, so an empty query shows
        // that consume ran with the matching token.
        assertTrue(BillingClient.getLastClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void pendingPurchaseIsNeitherCheckedNorConsumed() throws Exception {
        guestLogin();
        // No order is placed first. State 4 is pending, so the SDK is expected to neither check
        // nor consume it.
        BillingClient.deliverPurchase(new Purchase(receipt(4), "store-signature"));
        await(() -> logged("MGameSdk", "其他情况"));

        assertFalse(server.lastParams.containsKey("new_google_pay"));
        assertEquals(1, BillingClient.getLastClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());
    }
}
