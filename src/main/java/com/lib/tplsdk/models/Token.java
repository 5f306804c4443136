/*
 * Holds one token grant: access and refresh token strings with their expiry values, an expires_in
 * count, a token type, and an SSO code with its expiry. fromJson reads each field by its
 * snake_case key, falling back to an empty string or 0, so missing keys never make the parse fail.
 * The six-argument constructor skips the two SSO fields, which stay null and 0 until their setters
 * run.
 */
package com.lib.tplsdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    private String accessToken;
    /**
     * Declared long and read with optLong, so values beyond the int range fit here.
     */
    private long accessTokenExpiresAt;
    /**
     * Unlike the long expiry fields, this is an int read with optInt.
     */
    private int expiresIn;
    private String refreshToken;
    private long refreshTokenExpiresAt;
    private String tokenType;
    private String ssoCode;
    private long ssoCodeExpiresAt;

    public Token() {
    }

    public Token(String accessToken, long accessTokenExpiresAt, int expiresIn,
                 String refreshToken, long refreshTokenExpiresAt, String tokenType) {
        this.accessToken = accessToken;
        this.accessTokenExpiresAt = accessTokenExpiresAt;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiresAt = refreshTokenExpiresAt;
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getAccessTokenExpiresAt() {
        return accessTokenExpiresAt;
    }

    public void setAccessTokenExpiresAt(long accessTokenExpiresAt) {
        this.accessTokenExpiresAt = accessTokenExpiresAt;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getRefreshTokenExpiresAt() {
        return refreshTokenExpiresAt;
    }

    public void setRefreshTokenExpiresAt(long refreshTokenExpiresAt) {
        this.refreshTokenExpiresAt = refreshTokenExpiresAt;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getSsoCode() {
        return ssoCode;
    }

    public void setSsoCode(String ssoCode) {
        this.ssoCode = ssoCode;
    }

    public long getSsoCodeExpiresAt() {
        return ssoCodeExpiresAt;
    }

    public void setSsoCodeExpiresAt(long ssoCodeExpiresAt) {
        this.ssoCodeExpiresAt = ssoCodeExpiresAt;
    }

    /**
     * Parse từ JSON object
     */
    public static Token fromJson(JSONObject json) throws JSONException {
        // Each missing key keeps its fallback. For example, {"access_token":"a"} gives accessToken
        // "a", every other string empty, and every number 0.
        Token token = new Token();
        token.setAccessToken(json.optString("access_token", ""));
        // optLong returns 0 when the value is missing or cannot be read as a number, so a
        // malformed expiry becomes 0 rather than an exception.
        token.setAccessTokenExpiresAt(json.optLong("access_token_expires_at", 0));
        token.setExpiresIn(json.optInt("expires_in", 0));
        token.setRefreshToken(json.optString("refresh_token", ""));
        token.setRefreshTokenExpiresAt(json.optLong("refresh_token_expires_at", 0));
        token.setTokenType(json.optString("token_type", ""));
        // The SSO fields are always filled here, even though the six-argument constructor never
        // sets them.
        token.setSsoCode(json.optString("sso_code", ""));
        token.setSsoCodeExpiresAt(json.optLong("sso_code_expires_at", 0));
        return token;
    }

    @Override
    public String toString() {
        // Prints the access and refresh token strings in full, but leaves out the ssoCode string
        // and prints only its expiry.
        return "Token{" +
                "accessToken='" + accessToken + '\'' +
                ", accessTokenExpiresAt=" + accessTokenExpiresAt +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", refreshTokenExpiresAt=" + refreshTokenExpiresAt +
                ", tokenType='" + tokenType + '\'' +
                ", ssoCodeExpiresAt=" + ssoCodeExpiresAt +
                '}';
    }
}
