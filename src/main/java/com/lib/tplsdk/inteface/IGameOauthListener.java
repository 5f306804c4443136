package com.lib.tplsdk.inteface;

public interface IGameOauthListener {
    /**
     * accessTokenExpiresAt is a boxed Long, so implementations must allow for null.
     */
    void onLoginSuccess(String userId, String username, String accessToken, Long accessTokenExpiresAt);
    void onLogout(boolean isAutoLogin);
    public void onError(String error);
}
