// Stand-in for the maker's billing library. No store is reached and it answers unpaid: a
// purchase fails, nothing is owned, subscriptions are unsupported, and with no config server
// requestServerData fails. requestGoogleProducts answers with each product's own price as text.
// Only a test may approve one purchase, with approveNextPurchase. Calls are logged under "GooglePay".
package com.framework.pay;

import android.app.Activity;
import android.util.Log;

import com.framework.pay.internal.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GooglePay {
    public static final int TYPE_INAPP = 0;
    private static final String TAG = "GooglePay";
    private static OnPayListener listener;
    private static boolean approveNext;

    public static void initPaySDK(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void setPayListener(OnPayListener payListener) {
        listener = payListener;
    }

    /** For tests only: the next purchase succeeds. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public static void requestServerData() {
        Log.i(TAG, "requestServerData");
        if (listener != null) listener.onSeverConfigDataFailed("-1", "No config server");
    }

    public static void payForProductWithId(Activity activity, String productId, String group) {
        Log.i(TAG, "pay " + productId + " group=" + group);
        if (listener == null) return;
        if (approveNext) {
            approveNext = false;
            listener.onPaySuccess(TYPE_INAPP, "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + productId + "\"}");
        } else {
            listener.onPayFailed(TYPE_INAPP, "Billing unavailable: " + productId + " not paid");
        }
    }

    public static void queryOwnedProducts() {
        if (listener != null) listener.onQueryOwnedProducts(new ArrayList<>());
    }

    public static void requestGoogleProducts(List<Product> products, int groupIndex) {
        Log.i(TAG, "requestGoogleProducts " + products.size() + " group=" + groupIndex);
        ArrayList<String> prices = new ArrayList<>();
        for (Product product : products) {
            prices.add(product.payId + ":" + String.format(Locale.US, "%.2f", product.price));
        }
        if (listener != null) listener.onRequestProducts(prices);
    }

    public static void consumePurchase(String purchaseToken) {
        Log.i(TAG, "consume " + purchaseToken);
    }

    public static boolean supportSubs() {
        return false;
    }
}
