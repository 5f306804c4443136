/*
 * Runs the SDK's session network flows: logging out, and logging back in with a stored access
 * token. Logout posts the stored refresh token, and both a network failure and any server reply
 * clear local tokens and report success to the listener. Login posts the stored access token. On
 * an expiry code it posts the refresh token, stores the new access token and repeats the login
 * once with retry turned off. A loading indicator shown at the start of each login attempt is
 * hidden before any result is reported, and failures after an expiry reply pass through one
 * handler that clears tokens and shows a session-expired toast.
 */
package com.lib.tplsdk.screen.oauth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameByAccessToken;
import com.lib.tplsdk.inteface.OnCallbackListener;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    // Interface to handle callback events
    public interface OnCallbackInitListener{
        void onCallbackSuccessful();
        void onCallbackError(int code, String message);
    }

    /**
     * With a refresh token, posts it with the game code to the logout URL. Without one, it clears
     * local tokens and reports success at once, with no request. Callers get onCallbackSuccessful
     * whether or not the server accepted the logout.
     */
    public static void callLogout(Context mContext, OnCallbackListener onCallbackListener) {
        String refreshToken = GameUtils.getRefreshToken(mContext);
        
        // Nếu không có refresh_token, chỉ cần xóa local tokens
        if(!TextUtils.isEmpty(refreshToken)) {
            JSONObject body = new JSONObject();
            try {
                body.put("refresh_token", refreshToken);
                body.put("game_code", GameConstant.game_code);
            } catch (JSONException e) {
                // If the body cannot be built, tokens are still cleared but the listener is never
                // called, so the caller gets no callback on this path.
                GameUtils.clearLocalTokens(mContext);
                Log.e("TAG", "Error creating logout request body: " + e.getMessage());
                return;
            }
            try {
                GameUtils.callAPI(mContext, GameSDK.getUrlLogout() ,
                        body, GameConstant.secret_key, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Vẫn clear tokens ngay cả khi API fail
                                GameUtils.clearLocalTokens(mContext);
                                // A network failure still counts as a completed logout, because
                                // the local session is already gone.
                                onCallbackListener.onCallbackSuccessful();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Clear tokens once the server has responded
                                GameUtils.clearLocalTokens(mContext);
                                // Neither the HTTP status nor the body is read, so any reply from
                                // the server counts as success.
                                onCallbackListener.onCallbackSuccessful();
                            }
                        });
            } catch (JSONException e){
                // Clear tokens ngay cả khi exception
                GameUtils.clearLocalTokens(mContext);
                // Tokens are cleared before the unchecked exception is thrown, so the local
                // session ends even though the listener is not called.
                throw new RuntimeException(e);
            }


        } else {
            // Không có refresh_token, chỉ cần xóa local tokens
            GameUtils.clearLocalTokens(mContext);
            onCallbackListener.onCallbackSuccessful();
        }
    }
    
    /**
     * Public entry point. Passing true permits at most one refresh-and-retry cycle for this login
     * attempt.
     */
    public static void callLoginByAccessToken(Context context, IGameByAccessToken iGameByAccessToken) {
        callLoginByAccessToken(context, iGameByAccessToken, true);
    }
    
    /**
     * allowRetry bounds the recursion: refreshTokenAndRetry calls back in with false. A second
     * expiry reply then ends in handleTokenRefreshFailed instead of another refresh, which
     * prevents an endless refresh loop.
     */
    private static void callLoginByAccessToken(Context mContext, IGameByAccessToken iGameByAccessToken, boolean allowRetry) {
        // This check runs before showLoading, so the early return has no indicator to hide.
        if(!GameUtils.isNetworkConnected(mContext)){
            GameUtils.showToast(mContext, mContext.getString(R.string.network_error));
            iGameByAccessToken.onLoginFailed(mContext.getString(R.string.network_error));
            return;
        }
        // Runs again on the retry pass, because the retry re-enters this method after a refresh
        // succeeds.
        GameSDK.showLoading(mContext.getString(R.string.login_text_process));
        
        String accessToken = GameUtils.getAccessToken(mContext);
        // A null or empty stored access token sends no request. The else branch clears tokens and
        // fails with the session-expired text.
        if(!TextUtils.isEmpty(accessToken)) {
            String username = GameUtils.getUsername(mContext);
            
            JSONObject body = new JSONObject();
            try{
                body.put("access_token", accessToken);
                body.put("username", username);
                body.put("game_code", GameConstant.game_code);
            } catch (JSONException e){
                GameSDK.hideLoading();
                iGameByAccessToken.onLoginFailed(e.getMessage());
                Log.e("TAG", "Error creating login by access_token request body: " + e.getMessage());
                return;
            }
            
            try {
                GameUtils.callAPI(mContext, GameSDK.getUrlLoginByAccessToken(), body, GameConstant.secret_key, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        GameSDK.hideLoading();
                        iGameByAccessToken.onLoginFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into a string that serves for logging, parsing and
                        // the callback, since an OkHttp response body can only be consumed once.
                        String responseBody = response.body().string();
                        // The body is logged only after redactSsoCode has processed it.
                        Log.d("TPLSDK", "LoginByAccessToken response: " + GameUtils.redactSsoCode(responseBody));
                        
                        try {
                            JSONObject jsonResponse = new JSONObject(responseBody);
                            // A missing status reads as false and a missing code as "", so a reply
                            // with no code is never treated as an expiry.
                            boolean status = jsonResponse.optBoolean("status", false);
                            String code = jsonResponse.optString("code", "");

                            if (!status && isTokenExpiredError(code)) {
                                Log.d("TPLSDK", "Access token expired, attempting refresh...");
                                // The loading indicator stays visible here on purpose. The refresh
                                // path either hides it on failure or re-enters the login, which
                                // shows it again.
                                if (allowRetry) {
                                    refreshTokenAndRetry(mContext, iGameByAccessToken);
                                } else {
                                    GameSDK.hideLoading();
                                    handleTokenRefreshFailed(mContext, iGameByAccessToken,
                                            jsonResponse.optString("message",
                                                    mContext.getString(R.string.login_error)));
                                }
                            } else {
                                // Every reply that is not an expiry goes to onLoginSuccessful as
                                // the raw body. For example, {"status":false,"code":"X"} lands
                                // here, so the caller must check status itself.
                                GameSDK.hideLoading();
                                iGameByAccessToken.onLoginSuccessful(responseBody);
                            }

                        } catch (JSONException e) {
                            GameSDK.hideLoading();
                            Log.e("TPLSDK", "Error parsing response: " + e.getMessage());
                            // A body that is not valid JSON is also handed to onLoginSuccessful
                            // unparsed, not treated as a failure.
                            iGameByAccessToken.onLoginSuccessful(responseBody);
                        }
                    }
                });
            } catch (JSONException e) {
                GameSDK.hideLoading();
                iGameByAccessToken.onLoginFailed(e.getMessage());
            }
        } else {
            GameSDK.hideLoading();
            GameUtils.clearLocalTokens(mContext);
            iGameByAccessToken.onLoginFailed(mContext.getString(R.string.session_expired));
        }
    }

    /**
     * Matching ignores case, so "token_expired" returns true. An empty code matches none of the
     * three values and returns false.
     */
    private static boolean isTokenExpiredError(String code) {
        return "TOKEN_EXPIRED".equalsIgnoreCase(code) ||
               "UNAUTHORIZED".equalsIgnoreCase(code) ||
               "EXPIRED_TOKEN".equalsIgnoreCase(code);
    }

    /**
     * Expects the loading indicator already shown by the caller. Every failure branch hides it
     * before calling handleTokenRefreshFailed.
     */
    private static void refreshTokenAndRetry(Context mContext, IGameByAccessToken iGameByAccessToken) {
        String refreshToken = GameUtils.getRefreshToken(mContext);
        
        // With no refresh token, it fails without a request. GameSDK.logout is not called on this
        // path, unlike the failures after a server reply.
        if (TextUtils.isEmpty(refreshToken)) {
            Log.d("TPLSDK", "No refresh token available, logging out...");
            GameSDK.hideLoading();
            handleTokenRefreshFailed(mContext, iGameByAccessToken, mContext.getString(R.string.session_expired));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
            body.put("game_code", GameConstant.game_code);
        } catch (JSONException e) {
            GameSDK.hideLoading();
            Log.e("TPLSDK", "Error creating refresh token request body: " + e.getMessage());
            handleTokenRefreshFailed(mContext, iGameByAccessToken, e.getMessage());
            return;
        }

        try {
            GameUtils.callAPI(mContext, GameSDK.getUrlRefreshToken(), body, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TPLSDK", "Refresh token API failed: " + e.getMessage());
                    GameSDK.hideLoading();
                    // A network failure clears tokens through the handler, but GameSDK.logout is
                    // not called here.
                    handleTokenRefreshFailed(mContext, iGameByAccessToken, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    Log.d("TPLSDK", "RefreshToken response: " + GameUtils.redactSsoCode(responseBody));

                    try {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        boolean status = jsonResponse.optBoolean("status", false);
                        String code = jsonResponse.optString("code", "");

                        // Both conditions are required. For example, status true with code "OK"
                        // falls to the else branch and logs the user out.
                        if (status && "SUCCESS".equalsIgnoreCase(code)) {
                            JSONObject data = jsonResponse.optJSONObject("data");
                            if (data != null) {
                                String newAccessToken = data.optString("access_token", "");
                                if (!TextUtils.isEmpty(newAccessToken)) {
                                    // Only the access token is replaced here. This method does not
                                    // change the refresh token it read earlier.
                                    GameUtils.saveAccessToken(mContext, newAccessToken);
                                    GameUtils.extractAndSaveSsoCode(mContext, data);
                                    Log.d("TPLSDK", "Token refreshed successfully, retrying login...");
                                    // Passes false so that a second expiry reply on the retried
                                    // login fails instead of refreshing again.
                                    callLoginByAccessToken(mContext, iGameByAccessToken, false);
                                } else {
                                    GameSDK.hideLoading();
                                    GameSDK.logout();
                                    handleTokenRefreshFailed(mContext, iGameByAccessToken, mContext.getString(R.string.session_expired));
                                }
                            } else {
                                GameSDK.hideLoading();
                                GameSDK.logout();
                                handleTokenRefreshFailed(mContext, iGameByAccessToken,mContext.getString(R.string.session_expired));
                            }
                        } else {
                            GameSDK.hideLoading();
                            String message = jsonResponse.optString("message", "");
                            // An empty or missing server message falls back to the localized
                            // session-expired text.
                            String errText = TextUtils.isEmpty(message) ? mContext.getString(R.string.session_expired) : message;
                            GameSDK.logout();
                            handleTokenRefreshFailed(mContext, iGameByAccessToken, errText);
                        }
                    } catch (JSONException e) {
                        GameSDK.hideLoading();
                        GameSDK.logout();
                        Log.e("TPLSDK", "Error parsing refresh token response: " + e.getMessage());
                        handleTokenRefreshFailed(mContext, iGameByAccessToken, e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            GameSDK.hideLoading();
            GameSDK.logout();
            Log.e("TPLSDK", "Error calling refresh token API: " + e.getMessage());
            handleTokenRefreshFailed(mContext, iGameByAccessToken, e.getMessage());
        }
    }

    /**
     * The toast always shows the session-expired string, whatever the message says. The message
     * itself reaches only onLoginFailed.
     */
    private static void handleTokenRefreshFailed(Context mContext, IGameByAccessToken iGameByAccessToken, String message) {
        Log.d("TPLSDK", "Token refresh failed, logging out: " + message);
        GameUtils.clearLocalTokens(mContext);
        GameUtils.showToast(mContext, mContext.getString(R.string.session_expired));
        iGameByAccessToken.onLoginFailed(message);
    }
}
