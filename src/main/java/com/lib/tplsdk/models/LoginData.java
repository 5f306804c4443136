/*
 * Holds a login result: an ip, two Token objects, an int user id and a username. fromJson fills it
 * from a JSONObject. It reads the flat fields with defaults and hands the nested token and
 * tpl_token objects to Token.fromJson. The constructors and setters let it be built by hand
 * instead.
 */
package com.lib.tplsdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginData {
    private String ip;
    /**
     * Stays null unless fromJson finds a non-null token object, or the full constructor or a
     * setter supplies one.
     */
    private Token token;
    private Token tplToken;
    private int userId;
    private String username;

    // Constructor mặc định
    public LoginData() {
    }

    // Constructor đầy đủ
    public LoginData(String ip, Token token, Token tplToken, int userId, String username) {
        this.ip = ip;
        this.token = token;
        this.tplToken = tplToken;
        this.userId = userId;
        this.username = username;
    }

    // Getters và Setters
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public Token getTPLToken() {
        return tplToken;
    }

    public void setTPLToken(Token tplToken) {
        this.tplToken = tplToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Parse từ JSON object
     */
    public static LoginData fromJson(JSONObject json) throws JSONException {
        LoginData loginData = new LoginData();
        loginData.setIp(json.optString("ip", ""));
        // optInt returns 0 when user_id is missing or not numeric, so a parsed userId of 0 cannot
        // be told apart from a real id of 0. A numeric string such as "42" is read as 42.
        loginData.setUserId(json.optInt("user_id", 0));
        loginData.setUsername(json.optString("username", ""));

        // has alone is not enough, because an explicit JSON null passes has and getJSONObject
        // would then throw. A token value that is present but not an object, such as a string,
        // still throws JSONException out of fromJson.
        if (json.has("token") && !json.isNull("token")) {
            loginData.setToken(Token.fromJson(json.getJSONObject("token")));
        }

        if (json.has("tpl_token") && !json.isNull("tpl_token")) {
            loginData.setTPLToken(Token.fromJson(json.getJSONObject("tpl_token")));
        }

        return loginData;
    }

    @Override
    public String toString() {
        // Both tokens are expanded through Token.toString, which prints the access and refresh
        // token strings.
        return "LoginData{" +
                "ip='" + ip + '\'' +
                ", token=" + token +
                ", tpl_token=" + tplToken +
                ", user_id=" + userId +
                ", username='" + username + '\'' +
                '}';
    }
}
