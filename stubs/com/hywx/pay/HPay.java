// Stand-in for the HPay billing service, which is not rebuilt here. It answers unpaid: each order
// it is given is logged and reported not paid, and it holds no purchase. Only code among the tests
// may make it hold one.
package com.hywx.pay;

import android.app.Activity;
import android.util.Log;

import com.anjlab.android.iab.v3.TransactionDetails;

public class HPay {
    public interface IHPayHandler {
        void onPaySuccess();

        void onPayFailed();

        void onPayCancel();

        void onPurchaseHistoryRestored();

        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final String TAG = "HPay";
    private static IHPayHandler handler;
    private static TransactionDetails heldPurchase;

    public static void init(Activity activity, IHPayHandler payHandler) {
        handler = payHandler;
        Log.i(TAG, "billing ready");
        handler.onBillingInitialized();
    }

    public static void startSelectPay(Activity activity, String orderId, double amount, String currency, String productName,
                                      String roleId, String serverId, String description, String productId) {
        Log.i(TAG, "select pay order " + orderId + ": " + amount + " " + currency + ", product " + productId
                + ", role " + roleId + ", server " + serverId);
        handler.onPayFailed();
    }

    public static void startMycardPay(String orderId, double amount, String currency, String productName,
                                      String roleId, String serverId, String description, String productId) {
        Log.i(TAG, "MyCard order " + orderId + ": " + amount + " " + currency + ", product " + productId
                + ", role " + roleId + ", server " + serverId);
        handler.onPayFailed();
    }

    public static TransactionDetails startGooglePay(Activity activity, String productId, String orderId) {
        Log.i(TAG, "Google Play order " + orderId + ", product " + productId);
        handler.onPayFailed();
        return heldPurchase;
    }

    public static TransactionDetails getGoogleBilling() {
        return heldPurchase;
    }

    public static void consumePurchase(String productId) {
        Log.i(TAG, "consume " + productId);
    }
}
