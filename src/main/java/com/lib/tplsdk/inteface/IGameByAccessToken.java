package com.lib.tplsdk.inteface;

/**
 * Reports a login outcome as either the server's response body or an error message.
 */
public interface IGameByAccessToken {
    void onLoginSuccessful(String responseBody);

    void onLoginFailed(String errorMessage);
}
