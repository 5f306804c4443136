/*
 * Delivers an SSO code string on success, or an error message string.
 */
package com.lib.tplsdk.inteface;

public interface ISsoCodeListener {

    void onSuccess(String sso_code);

    void onError(String error);
}
