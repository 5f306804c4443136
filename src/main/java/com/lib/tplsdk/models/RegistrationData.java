/*
 * Holds a registration result. It has the login fields (ip, token pair, user id, username) plus
 * phone, identity card type and number, email, full name and date of birth. fromJson maps
 * snake_case JSON keys onto these fields with defaults and parses the nested token objects with
 * Token.fromJson. The five-argument constructor sets only the login fields, leaving the profile
 * strings null and identityCardType 0.
 */
package com.lib.tplsdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationData {

    private String ip;
    private Token token;
    private Token tplToken;
    private int userId;
    private String username;
    private String phone;
    /**
     * The default depends on how the object is built. fromJson gives 1 when identity_card_type is
     * absent, while both constructors leave it at 0.
     */
    private int identityCardType;
    private String identityCardNumber;
    private String email;
    private String fullName;
    /**
     * Kept as the raw string from the dob key, with no date parsing or format check.
     */
    private String dob;

    // Constructor mặc định
    public RegistrationData() {
    }

    public RegistrationData(String ip, Token token, Token tplToken, int userId, String username) {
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIdentityCardType() {
        return identityCardType;
    }

    public void setIdentityCardType(int identityCardType) {
        this.identityCardType = identityCardType;
    }

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }

    public void setIdentityCardNumber(String identityCardNumber) {
        this.identityCardNumber = identityCardNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }


    /**
     * Parse từ JSON object
     */
    public static RegistrationData fromJson(JSONObject json) throws JSONException {
        RegistrationData registrationData = new RegistrationData();
        registrationData.setIp(json.optString("ip", ""));
        registrationData.setUserId(json.optInt("user_id", 0));
        registrationData.setUsername(json.optString("username", ""));
        // Missing string keys become empty strings, so a parsed object has no null profile fields,
        // unlike one made by either constructor.
        registrationData.setPhone(json.optString("phone", ""));
        // Falls back to 1, not 0, when the key is missing or not numeric. For example, parsing {}
        // yields identityCardType 1, userId 0 and empty strings everywhere else.
        registrationData.setIdentityCardType(json.optInt("identity_card_type", 1));
        registrationData.setIdentityCardNumber(json.optString("identity_card_number", ""));
        registrationData.setEmail(json.optString("email", ""));
        registrationData.setFullName(json.optString("full_name", ""));
        registrationData.setDob(json.optString("dob", ""));

        // Same guard as the login parse. Both has and isNull are checked so that an explicit null
        // leaves the token unset instead of throwing.
        if (json.has("token") && !json.isNull("token")) {
            registrationData.setToken(Token.fromJson(json.getJSONObject("token")));
        }

        if (json.has("tpl_token") && !json.isNull("tpl_token")) {
            registrationData.setTPLToken(Token.fromJson(json.getJSONObject("tpl_token")));
        }

        return registrationData;
    }

    @Override
    public String toString() {
        // Lists every field, and the two token entries expand through Token.toString.
        return "RegistrationData{" +
                "ip='" + ip + '\'' +
                ", token=" + token +
                ", tpl_token=" + tplToken +
                ", userId=" + userId +
                ", username='" + username + '\'' +
                ", phone='" + phone + '\'' +
                ", identityCardType=" + identityCardType +
                ", identityCardNumber='" + identityCardNumber + '\'' +
                ", email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                ", dob='" + dob + '\'' +
                '}';
    }
}
