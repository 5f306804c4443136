package com.lib.tplsdk.inteface;

/**
 * Success carries a payment token string; errors arrive as message strings, not exceptions.
 */
public interface IGamePaymentListener {
    void onPaymentSuccess(String paymentToken);
    void onPaymentError(String errorMessage);
}
