package com.lib.tplsdk.inteface;

/**
 * Success carries the server's message string; errors arrive as message strings, not exceptions.
 */
public interface IGamePaymentListener {
    void onPaymentSuccess(String message);
    void onPaymentError(String errorMessage);
}
