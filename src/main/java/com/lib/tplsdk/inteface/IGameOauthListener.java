package com.lib.tplsdk.inteface;

public interface IGameOauthListener {
    /**
     * userId is a boxed Long, so implementations must allow for null.
     */
    void onLoginSuccess(String accessToken, String refreshToken, String username, Long userId);
    void onLogout(boolean isAutoLogin);
    public void onError(String error);
}
