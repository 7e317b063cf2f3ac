// Stand-in for Play Billing's BillingClient: answers on the main thread, prices from products.tsv, never charges.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class BillingClient {
    public static final class BillingResponseCode { public static final int OK = 0, USER_CANCELED = 1; }

    public static final class SkuType { public static final String INAPP = "inapp"; }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /**
     * In this stub products are read from products.tsv rows of three tab-separated fields rather
     * than from Play, and SKUs missing from the file are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        post(() -> {
            Map<String, SkuDetails> catalog = readCatalog();
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) if (catalog.containsKey(sku)) found.add(catalog.get(sku));
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /**
     * Unlike Play Billing, which opens the purchase screen, this stub only logs the SKU, returns
     * OK and then reports USER_CANCELED with a null list, so no purchase ever completes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "Billing flow for " + params.skuDetails.getSku() + " ends unpaid");
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static void post(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }

    private static Map<String, SkuDetails> readCatalog() {
        Map<String, SkuDetails> catalog = new HashMap<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String[] f = line.split("\t");
                if (f.length == 3) catalog.put(f[0], new SkuDetails(f[0], f[1], f[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return catalog;
    }
}
