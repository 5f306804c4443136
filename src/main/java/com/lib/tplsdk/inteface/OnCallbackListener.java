/*
 * Single-method callback that signals success with no payload and no failure path.
 */
package com.lib.tplsdk.inteface;

public interface OnCallbackListener {
    void onCallbackSuccessful();
}
