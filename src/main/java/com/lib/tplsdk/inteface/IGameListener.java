/*
 * Reports a finished operation as plain success or as an Exception.
 */
package com.lib.tplsdk.inteface;

public interface IGameListener {
    void onSuccess();
    void onError(Exception exception);
}
