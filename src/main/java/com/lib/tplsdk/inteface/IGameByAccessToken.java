package com.lib.tplsdk.inteface;

/**
 * Reports a login outcome as either an access token or an error message.
 */
public interface IGameByAccessToken {
    void onLoginSuccessful(String accessToken);

    void onLoginFailed(String errorMessage);
}
