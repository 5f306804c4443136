/*
 * Static facade a game calls to initialize the SDK, show the login, register, link and delete
 * dialogs, read the saved session, open web pages through a one-time SSO code, submit in-app
 * purchase receipts and build service URLs. All state lives in static fields. sdkInit must run
 * first: it checks the version, stores the Activity that the dialogs, UI-thread posts and
 * GameUtils storage reads use, and fetches remote config before it reports success. OAuth events
 * from the login, register and link dialogs pass through one fixed forwarding listener to whatever
 * callback setupCallback last stored. Web base URLs come from GameConstant overrides first, then
 * hosts derived from apiBaseUrl, then fixed defaults.
 */
package com.lib.tplsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.IGameInitListener;
import com.lib.tplsdk.inteface.IGameListener;
import com.lib.tplsdk.inteface.IGameOauthListener;
import com.lib.tplsdk.inteface.IGamePaymentListener;
import com.lib.tplsdk.inteface.ISsoCodeListener;
import com.lib.tplsdk.models.GameItemIAPObject;
import com.lib.tplsdk.models.LinkAccountMode;
import com.lib.tplsdk.screen.oauth.DialogConfirmDelete;
import com.lib.tplsdk.screen.oauth.DialogLinkAccount;
import com.lib.tplsdk.screen.oauth.DialogLogin;
import com.lib.tplsdk.screen.oauth.DialogRegister;
import com.lib.tplsdk.screen.oauth.DialogUtils;
import com.lib.tplsdk.screen.oauth.DialogWebview;
import com.lib.tplsdk.screen.oauth.DialogWelcome;
import com.lib.tplsdk.screen.oauth.LoadingView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class GameSDK {
    private static final String TAG = "GameSDK";

    /**
     * Cached login dialog, built lazily in showLogin and reset to null by sdkInit so that it is
     * rebuilt for the new Activity.
     */
    public static DialogLogin mDialogLogin;
    public static DialogRegister mDialogRegister;
    /**
     * Set only by a successful sdkInit. showLogin, showRegister, deleteAccount and linkAccount
     * call runOnUiThread on it without a null check, so they need sdkInit to have run first.
     */
    public static Activity activity;
    /**
     * Defaults keep the session, do not cancel login on an outside touch, and show all three
     * buttons; each setter below logs and assigns one of these fields.
     */
    public static boolean keepLoginSession = true;
    public static boolean loginCancelOutside = false;
    public static boolean showLinkAccountButton = true;
    public static boolean showPlayNowButton = true;
    public static boolean showRegisterButton = true;
    /**
     * The game's callback, which may be null; every forward checks for null, so events raised
     * before setupCallback are dropped.
     */
    static IGameOauthListener iTplGameOauthListener;
    /**
     * Holds the last instance from LoadingView.getInstance; hideLoading only acts on this field,
     * so a hide before any show does nothing.
     */
    private static LoadingView loadingView;

    // Forwards OAuth events to the callback registered via setupCallback().
    static IGameOauthListener oauthListener = new IGameOauthListener() {
        @Override
        public void onLoginSuccess(String userId, String username, String accessToken, Long accessTokenExpiresAt) {
            if (iTplGameOauthListener != null) {
                iTplGameOauthListener.onLoginSuccess(userId, username, accessToken, accessTokenExpiresAt);
            }
        }

        @Override
        public void onLogout(boolean success) {
            if (iTplGameOauthListener != null) {
                iTplGameOauthListener.onLogout(success);
            }
        }

        @Override
        public void onError(String error) {
            if (iTplGameOauthListener != null) {
                iTplGameOauthListener.onError(error);
            }
        }
    };

    /**
     * @param game_version must be digits-only, e.g. "123".
     *                     KHÔNG truyền semver như "1.2.3"
     */
    public static void sdkInit(Context context, String game_version, IGameInitListener initListener) {
        // Validation runs before any state changes. "123" passes, while "1.2.3", "" or null fail:
        // initListener gets an IllegalArgumentException and the previous activity and dialogs stay
        // as they were.
        if (!setGameVersion(game_version)) {
            if (initListener != null)
                initListener.onError(new IllegalArgumentException(
                        "Game version is required: digits-only like \"123\""));
            return;
        }
        // The context must be an Activity, or this cast throws ClassCastException. The same
        // Activity is later used for every dialog and UI-thread post, so the screens cached for
        // an earlier Activity are dropped and built again on this one.
        activity = (Activity) context;
        mDialogLogin = null;
        mDialogRegister = null;
        GameUtils.loadTPLService(context);

        // Get screen size
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Stores the pixel size for the display configuration in effect when sdkInit runs, in
        // shared GameConstant fields.
        GameConstant.sizeWidth = displayMetrics.widthPixels;
        GameConstant.sizeHeight = displayMetrics.heightPixels;

        // Success is reported only from inside this callback, when fetchSdkConfig runs it, and not
        // when sdkInit returns.
        GameUtils.fetchSdkConfig(context, () -> {
            if (initListener != null) {
                initListener.onSuccess();
            }
        });
    }

    /**
     * Replacing or clearing the callback needs no dialog rebuild, because cached dialogs hold
     * oauthListener, which reads this field on each event; passing null stops forwarding.
     */
    public static void setupCallback(IGameOauthListener callback) {
        iTplGameOauthListener = callback;
    }

    public static void setKeepLoginSession(boolean keepLoginSession) {
        Log.e(TAG, "setKeepLoginSession|" + keepLoginSession);
        GameSDK.keepLoginSession = keepLoginSession;
    }

    public static void setLoginCancelOutside(boolean loginCancelOutside) {
        Log.e(TAG, "setLoginCancelOutside|" + loginCancelOutside);
        GameSDK.loginCancelOutside = loginCancelOutside;
    }

    public static void setShowLinkAccountButton(boolean showLinkAccountButton) {
        Log.e(TAG, "setShowLinkAccountButton|" + showLinkAccountButton);
        GameSDK.showLinkAccountButton = showLinkAccountButton;
    }

    public static void setShowPlayNowButton(boolean showPlayNowButton) {
        Log.e(TAG, "setShowPlayNowButton|" + showPlayNowButton);
        GameSDK.showPlayNowButton = showPlayNowButton;
    }

    public static void setShowRegisterButton(boolean showRegisterButton) {
        Log.e(TAG, "setShowRegisterButton|" + showRegisterButton);
        GameSDK.showRegisterButton = showRegisterButton;
    }

    /** @param game_version digits-only e.g. "123" */
    public static boolean setGameVersion(String game_version) {
        Log.e(TAG, "setGameVersion|" + game_version);
        // matches needs the whole string to be one or more digits: "007" passes, "12a" and ""
        // fail. On rejection GameConstant.game_version keeps its old value.
        if (game_version == null || !game_version.matches("\\d+")) {
            Log.e(TAG, "setGameVersion rejected: expected digits-only like \"123\"");
            return false;
        }
        GameConstant.game_version = game_version;
        return true;
    }

    public static boolean isUserLoggedIn() {
        // Returns false before sdkInit instead of touching storage with a null context.
        if (activity == null) {
            Log.e(TAG, "Main SDK context is NULL. Are you missing call configure?");
            return false;
        } else {
            String accessToken = GameUtils.getAccessToken(activity);
            // Logged-in means only that a non-empty access token is stored; no expiry is checked
            // here.
            return accessToken != null && !accessToken.isEmpty();
        }
    }

    public static void logout() {
        // The game's callback always gets onLogout(true) from this path, whenever callLogout runs
        // the completion.
        DialogUtils.callLogout(activity, () -> {
            if (iTplGameOauthListener != null) {
                iTplGameOauthListener.onLogout(true);
            }
        });
    }

    public static void showLogin() {
        // Posting to the UI thread lets games call this from any thread; the dialog is created and
        // shown on the UI thread.
        activity.runOnUiThread(() -> {
            if (mDialogLogin == null) {
                // The dialog is built once per sdkInit Activity and reused; its events go through
                // oauthListener to the current callback.
                mDialogLogin = new DialogLogin(activity, oauthListener);
            }
            mDialogLogin.showDialog();
        });
    }

    public static void showRegister() {
        activity.runOnUiThread(() -> {
            if (mDialogRegister == null) {
                // Same lazy build-and-reuse as showLogin, cleared by sdkInit.
                mDialogRegister = new DialogRegister(activity, oauthListener);
            }
            mDialogRegister.showDialog();
        });
    }


    public static void deleteAccount(IGameListener callback, boolean logoutAfterDelete) {
        activity.runOnUiThread(() -> {
            // A new confirm dialog is built on every call, and logoutAfterDelete is passed through
            // to it unchanged.
            new DialogConfirmDelete(activity, callback, logoutAfterDelete).showDialog();
        });
    }

    public static void linkAccount(IGameListener callback, LinkAccountMode mode) {
        activity.runOnUiThread(() -> {
            // The guest check runs when the posted task runs. A non-guest user gets an error
            // through the callback on the UI thread and no dialog opens.
            if (isGuest()) {
                new DialogLinkAccount(activity, oauthListener, callback, mode).showDialog();
            } else {
                callback.onError(new Exception("User is not guest"));
            }
        });
    }

    public static void showWelcome(String username) {
        // Does nothing before sdkInit.
        if (activity != null) {
            activity.runOnUiThread(() -> new DialogWelcome(activity, username).show());
        }
    }

    public static void showWelcome() {
        // Uses the username stored for the init Activity.
        showWelcome(getUserName());
    }

    /**
     * These getters read values saved through GameUtils for the init Activity. The access token
     * and the TPL access token are read by separate GameUtils calls.
     */
    public static String getAccessToken() {
        return GameUtils.getAccessToken(activity);
    }

    public static String getTPLAccessToken() {
        return GameUtils.getTPLAccessToken(activity);
    }

    public static String getDeviceId() {
        return GameUtils.getSavedDeviceID(activity);
    }

    public static String getUserName() {
        return GameUtils.getUsername(activity);
    }

    public static Integer getUserId() {
        return GameUtils.getUserId(activity);
    }

    public static void showLoading() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The loading view is created lazily for the current Activity and shared by both
                // showLoading overloads. The isShowing check keeps repeated calls from showing it twice.
                loadingView = LoadingView.getInstance(activity);
                if (!loadingView.isShowing()) {
                    loadingView.show();
                }
            });
        }
    }

    public static void hideLoading() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Repeated calls, or a call when nothing was shown, do nothing.
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            });
        }
    }

    public static void showLoading(String loadingText) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                loadingView = LoadingView.getInstance(activity);
                // The text is set before the isShowing check, so it is applied even when the view
                // is already visible.
                loadingView.setLoadingText(loadingText);
                if (!loadingView.isShowing()) {
                    loadingView.show();
                }
            });
        }
    }

    /**
     * Mở WebView chung.
     */
    public static void showWebView(String url) {
        // Unlike openWebViewOnUiThread, this builds and shows the dialog on the calling thread, so
        // callers must already be on the UI thread. The 99 matches the value openWebViewOnUiThread
        // passes.
        DialogWebview dialogWebview = new DialogWebview(activity, 99);
        dialogWebview.setUrl(url);
        dialogWebview.show();
    }

    public static void showWebViewPayment() {
        String targetUrl = getPaymentBaseUrl();
        if (GameConstant.game_code != null && !GameConstant.game_code.isEmpty()) {
            targetUrl += "?game_id=" + GameConstant.game_code;
        }
        Log.d(TAG, "showWebViewPayment|" + targetUrl);
        showWebViewWithSso(targetUrl);
    }

    public static void showWebViewSupport() {
        showWebViewWithSso(getSupportBaseUrl());
    }

    /** ID WebView mở qua SSO. */
    public static void showWebViewID() {
        // The ID page is the SSO base URL itself, opened through the same SSO handoff.
        showWebViewWithSso(getSsoBaseUrl());
    }

    /**
     * Opens targetUrl through the mobile SSO URL (/mobile-sso).
     * Flow: sso_code valid → open SSO URL; else refresh trước → open; else mở URL trực tiếp.
     */
    public static void showWebViewWithSso(String targetUrl) {
        if (activity == null) {
            Log.e(TAG, "Activity is null. Please initialize SDK first.");
            return;
        }
        if (targetUrl == null || targetUrl.isEmpty()) {
            Log.e(TAG, "showWebViewWithSso: targetUrl is empty.");
            return;
        }

        // Three paths follow: use a stored valid code, refresh one with the refresh token, or open
        // the plain URL when there is no refresh token.
        boolean hasSsoCode = GameUtils.isSsoCodeValid(activity);
        Log.d(TAG, "showWebViewWithSso|target=" + targetUrl + "|ssoValid=" + hasSsoCode);

        if (hasSsoCode) {
            String sso = GameUtils.getSsoCode(activity);
            // The stored code is cleared before the page opens, so each code is used for only one
            // handoff.
            GameUtils.clearSsoCode(activity);
            openWebViewOnUiThread(buildMobileSsoUrl(sso, targetUrl));
            return;
        }
        String refreshToken = GameUtils.getRefreshToken(activity);
        if (refreshToken == null || refreshToken.isEmpty()) {
            // Without a refresh token the target opens directly, with no SSO session passed to the
            // web page.
            openWebViewOnUiThread(targetUrl);
            return;
        }
        // The loading view stays up while the refresh runs and is hidden on success, on error, and
        // when no refresh starts.
        showLoading(activity.getString(R.string.sso_processing));
        if (!GameUtils.refreshSsoCode(activity, new ISsoCodeListener() {
            @Override public void onSuccess(String newSsoCode) {
                hideLoading();
                // Clears any stored code so the one now used for this URL is not reused later.
                GameUtils.clearSsoCode(activity);
                openWebViewOnUiThread(buildMobileSsoUrl(newSsoCode, targetUrl));
            }
            @Override public void onError(String error) {
                hideLoading();
                Log.e(TAG, "showWebViewWithSso refresh failed: " + error);
                GameUtils.showToast(activity, activity.getString(R.string.session_expired));
                // On failure nothing opens; the user sees the session-expired toast and the local
                // tokens are cleared.
                GameUtils.clearLocalTokens(activity);
            }
        })) {
            // refreshSsoCode returned false, so no listener will fire; the loading view is hidden
            // here and nothing opens.
            hideLoading();
        }
    }

    /** Trả sso_code qua callback: dùng cache hoặc auto-refresh. */
    public static void getSsoCode(ISsoCodeListener callback) {
        // With no callback there is nobody to notify, so it returns without work.
        if (callback == null) return;
        if (activity == null) {
            Log.e(TAG, "Activity is null. Please initialize SDK first.");
            callback.onError("Activity is null. Please initialize SDK first.");
            return;
        }

        if (GameUtils.isSsoCodeValid(activity)) {
            String sso = GameUtils.getSsoCode(activity);
            GameUtils.clearSsoCode(activity);
            // The stored code is consumed once. The cached and error paths post the result to the
            // UI thread, but the refresh path calls back on whatever thread refreshSsoCode uses.
            activity.runOnUiThread(() -> callback.onSuccess(sso));
            return;
        }

        String refreshToken = GameUtils.getRefreshToken(activity);
        if (refreshToken == null || refreshToken.isEmpty()) {
            activity.runOnUiThread(
                    () -> callback.onError(activity.getString(R.string.session_expired)));
            return;
        }

        // Same consume-once rule as the cached path: the stored code is cleared before the new one
        // is handed over.
        if (!GameUtils.refreshSsoCode(activity, new ISsoCodeListener() {
            @Override public void onSuccess(String newSsoCode) {
                GameUtils.clearSsoCode(activity);
                callback.onSuccess(newSsoCode);
            }
            @Override public void onError(String error) {
                callback.onError(error);
            }
        })) {
            // A false return means no refresh started and no listener will fire, so the caller
            // gets this error instead.
            activity.runOnUiThread(()
                    -> callback.onError("SSO refresh already in progress"));
        }
    }

    private static String buildMobileSsoUrl(String ssoCode, String targetUrl) {
        try {
            String encodedTarget = URLEncoder.encode(targetUrl, "UTF-8");
            String redirectPath = "/redirect?url=" + encodedTarget;
            String encodedRedirect = URLEncoder.encode(redirectPath, "UTF-8");
            return getSsoBaseUrl()
                    + "/mobile-sso"
                    + "?sso_code=" + URLEncoder.encode(ssoCode, "UTF-8")
                    + "&redirect=" + encodedRedirect;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "buildMobileSsoUrl encode error: " + e.getMessage());
            // UTF-8 is a standard Java charset, so this falls back to the plain target only if
            // encoding throws.
            return targetUrl;
        }
    }

    private static void openWebViewOnUiThread(String url) {
        // The log masks the code value up to the next '&', so the one-time code is not written to
        // logcat.
        Log.d(TAG, "openWebView|" + url.replaceAll("sso_code=[^&]+", "sso_code=***"));
        activity.runOnUiThread(() -> {
            DialogWebview dialogWebview = new DialogWebview(activity, 99);
            dialogWebview.setUrl(url);
            dialogWebview.show();
        });
    }

    /**
     * Process payment with the provided payment data
     * @param gameItemIAPObject Payment data containing all required information
     * @param paymentListener Callback for payment result
     */
    public static void payment(GameItemIAPObject gameItemIAPObject, IGamePaymentListener paymentListener) {
        // These early errors are reported on the caller's thread, while API results are posted to
        // the UI thread.
        if (activity == null) {
            Log.e(TAG, "Activity is null. Please initialize SDK first.");
            if (paymentListener != null) {
                paymentListener.onPaymentError("Activity is null. Please initialize SDK first.");
            }
            return;
        }

        if (gameItemIAPObject == null) {
            Log.e(TAG, "GameItemIAPObject is null.");
            if (paymentListener != null) {
                paymentListener.onPaymentError("GameItemIAPObject is null.");
            }
            return;
        }

        // Run on UI thread
        activity.runOnUiThread(() -> {
            Log.d(TAG, "Starting payment process for product: " + gameItemIAPObject.getProductCode());
            // Show loading
            showLoading(activity.getString(R.string.processing_payment));

            try {
                // Create JSON payload with all required fields
                JSONObject payload = new JSONObject();
                // Order data comes from the item, game_code from shared config, and username and
                // user_id from the stored session; platform is fixed to "android".
                payload.put("character_name", gameItemIAPObject.getCharacterName());
                payload.put("game_code", GameConstant.game_code);
                payload.put("is_review", gameItemIAPObject.getIsReview());
                payload.put("order_id", gameItemIAPObject.getOrderId());
                payload.put("platform", "android");
                payload.put("product_code", gameItemIAPObject.getProductCode());
                payload.put("receipt_data", gameItemIAPObject.getReceiptData());
                payload.put("server_code", gameItemIAPObject.getServerCode());
                payload.put("username", GameUtils.getUsername(activity));
                payload.put("user_id", GameUtils.getUserId(activity));
                payload.put("client_version", gameItemIAPObject.getClient_version());

                // Call the payment API
                GameUtils.callAPI(activity, getUrlPayment(), payload, GameConstant.secret_key, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both callbacks post to the UI thread before they hide the loading view
                        // and notify the listener.
                        activity.runOnUiThread(() -> {
                            hideLoading();
                            Log.e(TAG, "Payment API call failed", e);
                            if (paymentListener != null) {
                                paymentListener.onPaymentError("Network error: " + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        activity.runOnUiThread(() -> {
                            hideLoading();

                            // A non-2xx status skips parsing; for example 500 reports "Payment
                            // failed with code: 500".
                            if (response.isSuccessful()) {
                                try {
                                    // A missing body becomes "", which makes the JSONObject
                                    // constructor throw; the catch below reports a generic error.
                                    String responseBody = response.body() != null ? response.body().string() : "";
                                    Log.d(TAG, "Payment API response: " + responseBody);

                                    JSONObject jsonResponse = new JSONObject(responseBody);

                                    // Expected fields: "code", "message", "status", optional "data": { "transaction_id" }
                                    String code = jsonResponse.optString("code", "");
                                    String message = jsonResponse.optString("message", "");
                                    boolean status = jsonResponse.optBoolean("status", false);

                                    // Success needs code "SUCCESS" and status true together.
                                    // "SUCCESS" with status false, or missing fields that default
                                    // to "" and false, go to the error branch with the server
                                    // message, which may be empty.
                                    if ("SUCCESS".equals(code) && status) {
                                        Log.d(TAG, "Payment successful for product: " + gameItemIAPObject.getProductCode());

                                        String transactionId = "";
                                        if (jsonResponse.has("data")) {
                                            JSONObject data = jsonResponse.optJSONObject("data");
                                            if (data != null) {
                                                transactionId = data.optString("transaction_id", "");
                                            }
                                        }

                                        String successMessage = message;
                                        // With message "OK" and id "T9" the listener gets "OK
                                        // (Transaction ID: T9)"; with no id, just "OK".
                                        if (!transactionId.isEmpty()) {
                                            successMessage += " (Transaction ID: " + transactionId + ")";
                                        }

                                        if (paymentListener != null) {
                                            paymentListener.onPaymentSuccess(successMessage);
                                        }
                                    } else {
                                        Log.e(TAG, "Payment failed: " + message);
                                        if (paymentListener != null) {
                                            paymentListener.onPaymentError(message);
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any parse failure, such as a non-JSON body, reports one
                                    // fixed message without the server details.
                                    Log.e(TAG, "Error parsing payment response", e);
                                    if (paymentListener != null) {
                                        paymentListener.onPaymentError("Error processing payment response");
                                    }
                                }
                            } else {
                                Log.e(TAG, "Payment API error: " + response.code());
                                if (paymentListener != null) {
                                    paymentListener.onPaymentError("Payment failed with code: " + response.code());
                                }
                            }
                        });
                    }
                });

            } catch (Exception e) {
                // Catches JSONException from building the payload and anything callAPI throws
                // before returning; the loading view is hidden here because no API callback will
                // run.
                hideLoading();
                Log.e(TAG, "Error preparing payment request", e);
                if (paymentListener != null) {
                    paymentListener.onPaymentError("Error preparing payment: " + e.getMessage());
                }
            }
        });
    }

    public static boolean isGuest() {
        // Reads the guest flag saved for the init Activity; linkAccount relies on it.
        return GameUtils.getIsGuest(activity);
    }


    /**
     * Builds the {service} host from a non-production "https://oauth." API host;
     * otherwise returns the given fallback URL.
     */
    private static String mapDevHost(String subdomain, String fallbackUrl) {
        String api = GameConstant.apiBaseUrl;
        if (api == null || api.equals("https://oauth.vendor.example")
                || !api.startsWith("https://oauth.")) {
            return fallbackUrl;
        }
        return api.replaceFirst("https://oauth\\.", "https://" + subdomain + ".");
    }

    private static boolean notEmpty(String url) {
        return url != null && !url.isEmpty();
    }

    // ── SSO ──────────────────────────────────────────────────────────────
    public static String getSsoBaseUrl() {
        // A non-empty environment override wins; otherwise a host derived from apiBaseUrl, then
        // the fixed default.
        if (notEmpty(GameConstant.environmentSsoUrl)) return GameConstant.environmentSsoUrl;
        return mapDevHost("id", "https://id.vendor.example");
    }

    // ── Payment ──────────────────────────────────────────────────────────
    public static String getPaymentBaseUrl() {
        if (notEmpty(GameConstant.environmentPaymentUrl)) return GameConstant.environmentPaymentUrl;
        // Note that the default host differs from the derived "payment." subdomain, so only
        // derived hosts use "payment".
        return mapDevHost("payment", "https://pay.vendor.example");
    }

    public static String getSupportBaseUrl() {
        if (notEmpty(GameConstant.environmentSupportUrl)) return GameConstant.environmentSupportUrl;
        // Support has no derived host: it is the override or the fixed default.
        return "https://support.vendor.example";
    }

    // ── API (oauth / iap) ────────────────────────────────────────────────
    public static String getUrlRefreshToken() {
        // Each endpoint is apiBaseUrl plus a fixed path, read at call time, so a changed base
        // applies to the next request.
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/refresh-token";
    }

    public static String getUrlLogin() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/login";
    }

    public static String getUrlLogout() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/logout";
    }

    public static String getUrlQuickPlay() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/quickplay";
    }

    public static String getUrlRegister() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/register";
    }

    public static String getUrlSendOtp() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/phone/send-otp";
    }

    public static String getUrlSdkConfig() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/config";
    }

    public static String getUrlLoginByAccessToken() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/token";
    }

    public static String getUrlDeleteAccount() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/delete-account";
    }

    public static String getUrlLinkAccount() {
        return GameConstant.apiBaseUrl + "/oauth/v1/sdk/link-account";
    }

    public static String getUrlPayment() {
        // The payment endpoint is fixed and ignores both apiBaseUrl and the environment overrides.
        return "https://iap.vendor.example/sdk/v1/payment";
    }

}
