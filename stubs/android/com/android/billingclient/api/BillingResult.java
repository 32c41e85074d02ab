/*
 * Stand-in for Google Play Billing (billing 3.x API), which no reachable registry serves.
 * A billing service: it answers unpaid. See BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
