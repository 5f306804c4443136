/*
 * Callback pair for initialization: onSuccess carries nothing, onError carries an Exception.
 */
package com.lib.tplsdk.inteface;

public interface IGameInitListener {
    void onSuccess();
    void onError(Exception exception);
}
