/*
 * Gathers the SDK's shared helpers: screen-size and dp/pixel math, storage of session tokens, SSO
 * codes, the device id and saved logins in SharedPreferences, signed HTTP calls, remote config
 * loading, and small UI builders and input validators. Every network call goes through callAPI. It
 * adds request_id and version to the JSON body, signs the sorted fields with an HMAC-SHA256
 * checksum header, and passes a re-buffered response to the caller's OkHttp callback on a
 * background thread. refreshSsoCode and fetchSdkConfig build on callAPI, write their results into
 * preferences or GameConstant static fields, and use postToMain to run listeners on the main
 * thread. loadTPLService fills GameConstant.game_code and secret_key from an asset, and callAPI's
 * signing and both request bodies read those values.
 */
package com.lib.tplsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.tplsdk.R;
import com.lib.tplsdk.inteface.ISsoCodeListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils {
    /**
     * Set while a refreshSsoCode request is outstanding. compareAndSet lets only one caller start
     * a request at a time, and every exit after it is set (failure, response, setup exception)
     * clears it again.
     */
    private static final AtomicBoolean ssoRefreshInFlight = new AtomicBoolean(false);
    
    /**
     * Works out the physical diagonal in inches from pixel counts and the per-axis dpi. For
     * example, 1080x1920 px at 420 dpi gives about 2.57 x 4.57 in, a diagonal of about 5.24 in, so
     * the result is false. Any exception also yields false.
     */
    public static boolean isTablet(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            double diagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            return diagonal >= 6.5;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Takes the ratio of a 400 dp base width to the screen width in dp, adjusts it by size bucket,
     * and clamps the result to [0.3, 2.0]. For example, 1080 px at density 2.625 is about 411 dp,
     * which gives about 0.97, and a phone under 7 in and under 480 dp keeps that value.
     */
    public static float getDPIScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float density = displayMetrics.density;
        int screenWidthPixels = displayMetrics.widthPixels;
        int screenHeightPixels = displayMetrics.heightPixels;
        float dpi = displayMetrics.densityDpi;

        float widthInches = screenWidthPixels / displayMetrics.xdpi;
        float heightInches = screenHeightPixels / displayMetrics.ydpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        float baseWidthDp = 400f;
        float screenWidthDp = screenWidthPixels / density;
        float scaleFactor = baseWidthDp / screenWidthDp;

        // The buckets are tested largest first: 10 in or more multiplies by 1.5, and 7 in or more,
        // or at least 600 dp wide, multiplies by 1.3.
        if (diagonalInches >= 10.0) {
            scaleFactor *= 1.5f;
        } else if (diagonalInches >= 7.0 || screenWidthDp >= 600) {
            scaleFactor *= 1.3f;
        } else if (screenWidthDp >= 480) {
            // In the 480–599 dp bucket the width ratio is dropped and replaced by densityDpi/160.
            // For example, 320 dpi gives 2.0.
            scaleFactor = dpi / 160f;
        } else {
            scaleFactor *= 1.0f;
        }

        // Clamps the result. For example, an 800 dp tablet gives 0.5 × 1.5 = 0.75, which stays as
        // is, while very narrow or very wide inputs are held at 0.3 or 2.0.
        return Math.max(0.3f, Math.min(2.0f, scaleFactor));
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Multiplies dp by densityDpi and divides by 160, then truncates toward zero. For example,
        // 8 dp at 420 dpi gives 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    public static int convertPixelsToDp(float px, Context context) {
        // The inverse conversion, also truncated. For example, 21 px at 420 dpi gives 21 / 2.625 =
        // 8 dp.
        return (int) (px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The parsed asset is cached for the life of the process. Later calls skip the file read but
     * still copy its values into GameConstant.
     */
    static JSONObject tplServiceConfig = null;

    public static void loadTPLService(Context context) {
        try {
            if (tplServiceConfig == null) {
                // Reads the bundled asset into a byte buffer and decodes it as UTF-8 JSON.
                InputStream is = context.getAssets().open("tpl-service.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, StandardCharsets.UTF_8);
                tplServiceConfig = new JSONObject(json);
            }

            // getString throws if the key is absent, which sends control to the catch below. An
            // empty value leaves the existing GameConstant value untouched.
            String game_code = tplServiceConfig.getString("game_code");
            if (!game_code.isEmpty()) {
                GameConstant.game_code = game_code;
            }

            String secret_key = tplServiceConfig.getString("secret_key");
            if (!secret_key.isEmpty()) {
                GameConstant.secret_key = secret_key;
            }
        } catch (Exception e) {
            // A missing asset, bad JSON or a missing key is logged and shown as a toast. If
            // parsing failed, tplServiceConfig stays null, so the next call retries the read.
            Log.d("TPLSDK", e.toString());
            GameUtils.showToast(context, "Unable to load config file !");
        }
    }

    // ========== SharedPreferences Helpers ==========
    
    private static SharedPreferences sharedPreferences(Context context) {
        // Holds all session and saved-login keys in one private file. The device id is kept in the
        // default preferences instead.
        return context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
    }

    public static void saveUsername(Context context, String username) {
        sharedPreferences(context).edit().putString("TPL_USERNAME", username).apply();
    }

    public static String getUsername(Context context) {
        return sharedPreferences(context).getString("TPL_USERNAME", "");
    }

    /**
     * userId must not be null, because putInt unboxes it.
     */
    public static void saveUserId(Context context, Integer userId) {
        sharedPreferences(context).edit().putInt("TPL_USERID", userId).apply();
    }

    public static Integer getUserId(Context context) {
        // Returns -2 when no id has been stored.
        return sharedPreferences(context).getInt("TPL_USERID", -2);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        sharedPreferences(context).edit().putString("TPL_ACCESS_TOKEN", accessToken).apply();
    }

    public static String getAccessToken(Context context) {
        return sharedPreferences(context).getString("TPL_ACCESS_TOKEN", "");
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        sharedPreferences(context).edit().putString("TPL_REFRESH_TOKEN", refreshToken).apply();
    }

    public static String getRefreshToken(Context context) {
        return sharedPreferences(context).getString("TPL_REFRESH_TOKEN", "");
    }

    public static void saveIsGuest(Context context, boolean isGuest) {
        sharedPreferences(context).edit().putBoolean("TPL_IS_GUEST", isGuest).apply();
    }

    public static boolean getIsGuest(Context context) {
        return sharedPreferences(context).getBoolean("TPL_IS_GUEST", false);
    }

    public static void saveTPLToken(Context context, String tplToken) {
        sharedPreferences(context).edit().putString("TPL_TPL_TOKEN", tplToken).apply();
    }

    public static String getTPLAccessToken(Context context) {
        return sharedPreferences(context).getString("TPL_TPL_TOKEN", "");
    }

    public static void saveTPLRefreshToken(Context context, String tplRefreshToken) {
        sharedPreferences(context).edit().putString("TPL_TPL_REFRESH_TOKEN", tplRefreshToken).apply();
    }

    public static String getTPLRefreshToken(Context context) {
        return sharedPreferences(context).getString("TPL_TPL_REFRESH_TOKEN", "");
    }

    public static void saveSsoCode(Context context, String ssoCode, long expiresAt) {
        // Writes the code and its expiry in one edit so they are stored together. expiresAt is in
        // epoch seconds, since isSsoCodeValid compares it with seconds.
        sharedPreferences(context).edit()
                .putString("TPL_SSO_CODE", ssoCode)
                .putLong("TPL_SSO_CODE_EXPIRES_AT", expiresAt)
                .apply();
    }

    public static String getSsoCode(Context context) {
        return sharedPreferences(context).getString("TPL_SSO_CODE", "");
    }

    public static long getSsoCodeExpiresAt(Context context) {
        return sharedPreferences(context).getLong("TPL_SSO_CODE_EXPIRES_AT", 0);
    }

    public static void clearSsoCode(Context context) {
        sharedPreferences(context).edit()
                .remove("TPL_SSO_CODE")
                .remove("TPL_SSO_CODE_EXPIRES_AT")
                .apply();
    }

    public static boolean isSsoCodeValid(Context context) {
        String code = getSsoCode(context);
        // A missing or empty code is never valid, whatever expiry is stored.
        if (code == null || code.isEmpty()) {
            return false;
        }
        // Current time in seconds, to match the stored expiry.
        long now = System.currentTimeMillis() / 1000L;
        // A 10-second margin is kept before expiry. For example, with expiry 1000, now = 990 gives
        // 990 < 990, which is invalid, and 989 is valid. A missing expiry of 0 is always invalid.
        return now < (getSsoCodeExpiresAt(context) - 10L);
    }

    public static void extractAndSaveSsoCode(Context context, JSONObject responseJson) {
        if (responseJson == null) return;
        // Reads the top-level sso_code first and falls back to the nested "token" object only when
        // the top-level code is empty. The expiry is always taken from the same object as the
        // code.
        String ssoCode = responseJson.optString("sso_code", "");
        long expiresAt = responseJson.optLong("sso_code_expires_at", 0L);
        if (ssoCode.isEmpty()) {
            JSONObject token = responseJson.optJSONObject("token");
            if (token != null) {
                ssoCode = token.optString("sso_code", "");
                expiresAt = token.optLong("sso_code_expires_at", 0L);
            }
        }
        // Saves only when a code was found, so a response without one leaves any stored code in
        // place.
        if (!ssoCode.isEmpty()) {
            saveSsoCode(context, ssoCode, expiresAt);
        }
    }

    /**
     * Call the refresh-token API with the stored refresh token, persist the
     * rotated tokens, and deliver a valid sso_code to the callback.
     */
    public static boolean refreshSsoCode(Context context, ISsoCodeListener listener) {
        // Returns true when the listener has been or will be notified, and false only when another
        // refresh is already running, in which case this listener is never called.
        String refreshToken = getRefreshToken(context);
        if (refreshToken == null || refreshToken.isEmpty()) {
            // Without a refresh token no request is made, and session_expired is reported on the
            // main thread.
            postToMain(context, () -> listener.onError(context.getString(R.string.session_expired)));
            return true;
        }

        // The body is built before the in-flight flag is claimed, so the early returns above and
        // here never have to clear it.
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
            body.put("game_code", GameConstant.game_code);
        } catch (org.json.JSONException e) {
            Log.e("TPLSDK", "refreshSsoCode request body error: " + e.getMessage());
            postToMain(context, () -> listener.onError(e.getMessage()));
            return true;
        }

        if (!ssoRefreshInFlight.compareAndSet(false, true)) {
            // A refresh is already running; do not stack another request.
            Log.d("TPLSDK", "refreshSsoCode skipped - refresh already in flight");
            return false;
        }

        try {
            // callAPI adds request_id and version to this body. Its callbacks run on an OkHttp
            // worker thread, so every listener call below goes through postToMain.
            callAPI(context, GameSDK.getUrlRefreshToken(), body, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The flag is cleared first, so a later caller can start a new refresh even if
                    // handling the result below fails.
                    ssoRefreshInFlight.set(false);
                    Log.e("TPLSDK", "refreshSsoCode API failed: " + e.getMessage());
                    postToMain(context, () -> listener.onError(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ssoRefreshInFlight.set(false);
                    // callAPI has already buffered the body, so string() reads the in-memory copy.
                    String resp = response.body() != null ? response.body().string() : "";
                    try {
                        JSONObject json = new JSONObject(resp);
                        boolean success = json.optBoolean("status", false);
                        String code = json.optString("code", "");
                        JSONObject data = json.optJSONObject("data");
                        // Success requires status true, code "SUCCESS" in any letter case, and a
                        // data object. Otherwise the server's message is shown, falling back to
                        // session_expired when it is empty.
                        if (!success || !"SUCCESS".equalsIgnoreCase(code) || data == null) {
                            String message = json.optString("message", "");
                            String errorMessage = message.isEmpty()
                                    ? context.getString(R.string.session_expired) : message;
                            postToMain(context, () -> listener.onError(errorMessage));
                            return;
                        }

                        // Rotated tokens are stored before the code is extracted.
                        saveRotatedTokens(context, data);
                        extractAndSaveSsoCode(context, data);

                        // Validity is checked against storage after extractAndSaveSsoCode. A code
                        // that is absent or within 10 s of expiry yields session_expired, unless a
                        // still-valid code was already stored, in which case that one is
                        // delivered.
                        if (isSsoCodeValid(context)) {
                            String ssoCode = getSsoCode(context);
                            postToMain(context, () -> listener.onSuccess(ssoCode));
                        } else {
                            Log.e("TPLSDK", "refreshSsoCode: response has no usable sso_code");
                            postToMain(context, () -> listener.onError(context.getString(R.string.session_expired)));
                        }
                    } catch (JSONException e) {
                        Log.e("TPLSDK", "refreshSsoCode parse error: " + e.getMessage());
                        postToMain(context, () -> listener.onError(e.getMessage()));
                    }
                }
            });
        } catch (JSONException e) {
            // callAPI throws here only before enqueueing, so no callback will ever clear the flag.
            // It must be released at this point.
            ssoRefreshInFlight.set(false);
            Log.e("TPLSDK", "refreshSsoCode call error: " + e.getMessage());
            postToMain(context, () -> listener.onError(e.getMessage()));
        }
        return true;
    }

    private static void saveRotatedTokens(Context context, JSONObject data) {
        // Each token is read from the top level first and from the nested "token" object as a
        // fallback. An empty result leaves the stored value unchanged, so a partial response
        // rotates only what it carries.
        JSONObject token = data.optJSONObject("token");
        String accessToken = data.optString("access_token", "");
        if (accessToken.isEmpty() && token != null) {
            accessToken = token.optString("access_token", "");
        }
        if (!accessToken.isEmpty()) {
            saveAccessToken(context, accessToken);
        }
        String refreshToken = data.optString("refresh_token", "");
        if (refreshToken.isEmpty() && token != null) {
            refreshToken = token.optString("refresh_token", "");
        }
        if (!refreshToken.isEmpty()) {
            saveRefreshToken(context, refreshToken);
        }
    }
    
    /**
     * Clear all user data from SharedPreferences
     * Called when user logs out
     */
    public static void clearLocalTokens(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        // Removes only session keys. saved_accounts, multi_account_enabled, the dev-environment
        // checkbox and the device id stay, so saved logins survive a logout.
        prefs.edit()
            .remove("TPL_ACCESS_TOKEN")
            .remove("TPL_ACCESS_TOKEN_EXPIRES_AT")
            .remove("TPL_REFRESH_TOKEN")
            .remove("TPL_REFRESH_TOKEN_EXPIRES_AT")
            .remove("TPL_USERNAME")
            .remove("TPL_USERID")
            .remove("TPL_IS_GUEST")
            .remove("TPL_SSO_CODE")
            .remove("TPL_SSO_CODE_EXPIRES_AT")
            .remove("TPL_TPL_TOKEN")
            .remove("TPL_TPL_REFRESH_TOKEN")
            .apply();
        Log.d("TPLSDK", "User logged out successfully - local tokens cleared");
    }

    public static boolean isDevEnvChecked(Context context) {
        // Stored state of the developer environment checkbox, false until set.
        return sharedPreferences(context).getBoolean("TPL_DEV_ENV_CHECKED", false);
    }

    public static void setDevEnvChecked(Context context, boolean checked) {
        sharedPreferences(context).edit().putBoolean("TPL_DEV_ENV_CHECKED", checked).apply();
    }

    public static boolean isDevEnvironmentAvailable() {
        return GameConstant.isDevEnvironment
                && GameConstant.environmentUrl != null
                && GameConstant.environmentUrl.startsWith("https://");
    }

    /**
     * Derive the effective API base URL from the environment config and the stored dev checkbox.
     */
    public static void applyEnvironmentSelection(Context context) {
        boolean switchVisible = isDevEnvironmentAvailable();
        boolean devChecked = isDevEnvChecked(context);
        // If the dev environment is no longer offered but the box was checked, the stored key is
        // removed so the switch starts unchecked next time.
        if (!switchVisible && devChecked) {
            // Dev environment no longer available; behave as unchecked.
            sharedPreferences(context).edit().remove("TPL_DEV_ENV_CHECKED").apply();
            devChecked = false;
        }
        // The configured dev URL is used only when it is offered and checked; otherwise the
        // built-in production base applies.
        String base = (switchVisible && devChecked) ? GameConstant.environmentUrl : "https://api.example";
        // apiBaseUrl never ends with a slash, so callers can append paths that start with one.
        GameConstant.apiBaseUrl = stripTrailingSlash(base);
    }

    private static String stripTrailingSlash(String url) {
        if (url == null) return "";
        // Removes at most one trailing slash, so "a//" becomes "a/". null becomes "".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Normalise an externally supplied service URL. "" means the URL is
     * missing or not https.
     */
    private static String normalizeServiceUrl(String url) {
        if (url == null) return "";
        String text = url.trim();
        if (!text.startsWith("https://")) {
            return "";
        }
        return stripTrailingSlash(text);
    }

    /**
     * Hide the softkeyboard
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(null, 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when the view is null; otherwise hides the keyboard attached to the view's
        // window.
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getSavedDeviceID(Context context) {
        // Kept in the default preferences under "android_id", apart from TPL_SDK_PREFS, so
        // clearLocalTokens does not touch it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("android_id", "");
    }

    public static void saveDeviceID(Context context, String deviceUUID) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("android_id", deviceUUID).apply();
    }

    public static String generateHash(JSONObject jsonObject, String secretKey) {
        // Sort keys alphabetically for consistent ordering
        Set<String> sortedKeys = new TreeSet<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            sortedKeys.add(keys.next());
        }
        
        // Build query string with sorted keys
        StringBuilder queryString = new StringBuilder();
        for (String key : sortedKeys) {
            if (queryString.length() > 0) {
                queryString.append("&");
            }
            // Builds key=value pairs joined by &, without URL-encoding. optString turns nested
            // objects into their JSON text. For example, {"b":"2","a":"1"} becomes "a=1&b=2".
            queryString.append(key).append("=").append(jsonObject.optString(key, ""));
        }
        
        String inputString = queryString.toString();
        
        // HMAC-SHA256 keyed with the secret key
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256Hmac.init(secretKeySpec);
            // The MAC is computed over the UTF-8 bytes of the query string and gives 32 bytes,
            // which become 64 lowercase hex characters.
            byte[] hash = sha256Hmac.doFinal(inputString.getBytes(StandardCharsets.UTF_8));
            // Convert to hex string
            StringBuilder hexString = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Pads one-digit bytes, so 0x0a becomes "0a" rather than "a".
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e("TPLSDK", "generateHash error: " + e.getMessage());
        }
        // Any failure in Mac setup or signing returns "", which callAPI then sends as the
        // checksum.
        return "";
    }

    public static String getDeviceId(Context context) {
        // The lookup order is the stored id, then ANDROID_ID, then a random UUID.
        String deviceUUID = getSavedDeviceID(context);
        try {
            if (deviceUUID.isEmpty()) {
                deviceUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (deviceUUID == null || deviceUUID.isEmpty()) {
                    deviceUUID = UUID.randomUUID().toString();
                    if (deviceUUID == null || deviceUUID.isEmpty()) {
                        deviceUUID = Build.SERIAL;
                    }
                }
            }
        } catch (Exception ex) {
            // If reading the system id throws, a fresh random UUID is used instead.
            deviceUUID = UUID.randomUUID().toString();
        }
        // The id is written back on every call, so after the first call the same value keeps
        // coming from storage.
        saveDeviceID(context, deviceUUID);
        return deviceUUID;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            
            // On API 23 and later the active network must have a Wi-Fi, cellular or Ethernet
            // transport. Below that the older NetworkInfo.isConnected check is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0+ (API 23+)
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return false;
                }
                
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            } else {
                // Below API 23
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            Log.e("TPLSDK", "Error checking network connection: " + e.getMessage());
            return false;
        }
    }

    /**
     * A single shared client so connections are pooled across calls. Each phase times out after 15
     * s, which then reaches callers through onFailure.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Redact any "sso_code", "access_token" or "refresh_token" value in a string so
     * neither an SSO code nor a token lands in logs.
     */
    public static String redactSsoCode(String text) {
        if (text == null || text.isEmpty()) return text;
        // Replaces quoted string values of the three keys with "***" and normalises the spacing
        // around the colon. For example, "sso_code" : "abc" becomes "sso_code":"***". Numeric or
        // null values do not match and are left as they are.
        return text.replaceAll("\"(sso_code|access_token|refresh_token)\"\\s*:\\s*\"[^\"]*\"", "\"$1\":\"***\"");
    }

    /** Copy of the request body with sensitive fields redacted for logging. */
    private static String toLoggableBody(JSONObject params) {
        try {
            // Works on a copy parsed from params' text, so the real request body keeps its
            // password. Only a top-level "password" key is masked.
            JSONObject loggable = new JSONObject(params.toString());
            if (loggable.has("password")) {
                loggable.put("password", "***");
            }
            return loggable.toString();
        } catch (JSONException e) {
            return "<unloggable body>";
        }
    }

    public static void callAPI(Context context, String apiUrl, JSONObject params,String secretKey,Callback cb) throws JSONException {
        // request_id is sent both in the body and as the X-Request-ID header.
        String request_id= UUID.randomUUID().toString();
        String device_id= getDeviceId(context);
        // These puts change the caller's JSONObject. They happen before hashing so the checksum
        // covers them, and they are the only places that throw JSONException.
        params.put("request_id",request_id);
        params.put("version",GameConstant.game_version);

        String hash = generateHash(params, secretKey);
        // lang=vi is added to the URL rather than the body, so it is not part of the checksum. "&"
        // is used when the URL already has a query string, "?" otherwise.
        String link = apiUrl+(apiUrl.contains("?") ? "&lang=vi" : "?lang=vi");

        // The body is the same object that was hashed, so the X-Checksum header matches the
        // payload sent.
        RequestBody requestBody = RequestBody.create(params.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(link)
                .post(requestBody)
                .addHeader("accept","application/json")
                .addHeader("Content-Type","application/json")
                .addHeader("X-Checksum",hash)
                .addHeader("X-Request-ID",request_id)
                .addHeader("X-Device-ID",device_id)
                .addHeader("X-Client-Version",GameConstant.game_version)
                .build();

        // The call is asynchronous: callAPI returns at once, and both callbacks run on an OkHttp
        // worker thread.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                                                 @Override
                                                 public void onFailure(Call call, IOException e) {
                                                     Log.e("TPLSDK", "✗ FAILURE " + apiUrl + " → " + e.getMessage());
                                                     cb.onFailure(call, e);
                                                 }

                                                 @Override
                                                 public void onResponse(Call call, Response response) throws IOException {
                                                     // Read the stream exactly once here and pass the response to callers via a
                                                     // recreated ResponseBody, so callers can still read the body themselves.
                                                     ResponseBody originalBody = response.body();
                                                     String responseText;
                                                     try {
                                                         // The body is read once here. A read error is
                                                         // reported through onFailure, so the caller sees a
                                                         // failure rather than a response.
                                                         responseText = originalBody != null ? originalBody.string() : "";
                                                     } catch (IOException e) {
                                                         Log.e("TPLSDK", "✗ FAILURE " + apiUrl + " → body read error: " + e.getMessage());
                                                         cb.onFailure(call, e);
                                                         return;
                                                     }

                                                     // Wraps the text in a new in-memory body, keeping
                                                     // the original content type or using
                                                     // application/json when there was no body.
                                                     ResponseBody newBody = ResponseBody.create(
                                                             responseText,
                                                             originalBody != null ? originalBody.contentType() : MediaType.parse("application/json")
                                                     );
                                                     // Status code and headers are kept from the original
                                                     // response; only the body is replaced.
                                                     Response bufferedResponse = response.newBuilder().body(newBody).build();
                                                     cb.onResponse(call, bufferedResponse);
                                                 }
                                             });
    }

    /**
     * Fetch SDK config from backend and apply:
     *  - field toggles (data.fields)
     *  - feature toggles (data.features): quickplay, register
     *  - environment and service URLs (data.environment, optional)
     *
     * On any failure the environment state is reset to code defaults.
     * If the base URL changes, the config is fetched once more from the new base.
     * Always invokes onComplete on the main thread.
     */
    public static void fetchSdkConfig(Context context, Runnable onComplete) {
        // The startup path may re-fetch once if the base URL changes, and it shows no toasts.
        fetchSdkConfig(context, true, false, onComplete);
    }

    /**
     * Re-fetch config after the developer switches environments.
     * Unlike the startup call this surfaces failures to the user as a toast.
     */
    public static void fetchSdkConfigForEnvSwitch(Context context, Runnable onComplete) {
        // Same as the startup path, but toasts on failure.
        fetchSdkConfig(context, true, true, onComplete);
    }

    /**
     * With isDevEnvironment false, applyEnvironmentSelection also removes a checked dev checkbox
     * and switches apiBaseUrl back to the production base.
     */
    private static void resetEnvironmentState(Context context) {
        GameConstant.isDevEnvironment = false;
        GameConstant.environmentUrl = "";
        GameConstant.environmentSsoUrl = "";
        GameConstant.environmentPaymentUrl = "";
        GameConstant.environmentSupportUrl = "";
        applyEnvironmentSelection(context);
    }

    private static String configErrorMessage(Context context, String body) {
        if (body != null && !body.isEmpty()) {
            try {
                // Uses the server's "message" field when the body is JSON and carries one. A
                // non-JSON body or an empty message falls back to the generic request-failed
                // string.
                String msg = new JSONObject(body).optString("message", "");
                if (!msg.isEmpty()) return msg;
            } catch (Exception ignored) {
                // Fall through to the generic user-facing message.
            }
        }
        return context.getString(R.string.error_request_failed);
    }

    /**
     * canRefetch allows one follow-up fetch when the base URL changes, and failFast turns failures
     * into toasts. onComplete is posted to the main thread exactly once on every path, including
     * the chained re-fetch.
     */
    private static void fetchSdkConfig(Context context, boolean canRefetch, boolean failFast, Runnable onComplete) {
        try {
            JSONObject body = new JSONObject();
            body.put("game_code", GameConstant.game_code);
            // The base URL is captured before the request so a change made by the response can be
            // detected afterwards.
            String base = GameConstant.apiBaseUrl;
            callAPI(context, GameSDK.getUrlSdkConfig(), body, GameConstant.secret_key, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("TPLSDK", "fetchSdkConfig failed: " + e.getMessage() + " — fallback to all enabled");
                    // A network failure drops any dev environment so a stale URL is not kept. No
                    // re-fetch is attempted on this path.
                    resetEnvironmentState(context);
                    if (failFast) {
                        GameUtils.showToast(context, context.getString(R.string.error_request_failed));
                    }
                    postToMain(context, onComplete);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Keys missing from fields/features keep their current values.
                    String responseBody = "";
                    boolean hadConfigSection = false;
                    boolean appliedConfig = false;
                    try {
                        responseBody = response.body() != null ? response.body().string() : "";
                        // Only a 2xx response with a non-empty body is parsed; anything else goes
                        // straight to the reset below.
                        if (response.isSuccessful() && !responseBody.isEmpty()) {
                            JSONObject json = new JSONObject(responseBody);
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONObject fields = data.optJSONObject("fields");
                                JSONObject features = data.optJSONObject("features");
                                // Each toggle is applied only when its key is present. The listed
                                // fallback is used only when the key exists but its value is not a
                                // boolean or the string "true"/"false".
                                if (fields != null) {
                                    if (fields.has("email_enabled")) {
                                        GameConstant.emailEnabled = fields.optBoolean("email_enabled", false);
                                    }
                                    if (fields.has("phone_enabled")) {
                                        GameConstant.phoneEnabled = fields.optBoolean("phone_enabled", true);
                                    }
                                    if (fields.has("phone_otp_required")) {
                                        GameConstant.phoneOtpRequired = fields.optBoolean("phone_otp_required", false);
                                    }
                                    if (fields.has("identity_card_enabled")) {
                                        GameConstant.identityCardEnabled = fields.optBoolean("identity_card_enabled", false);
                                    }
                                    if (fields.has("full_name_enabled")) {
                                        GameConstant.fullNameEnabled = fields.optBoolean("full_name_enabled", true);
                                    }
                                    if (fields.has("dob_enabled")) {
                                        GameConstant.dobEnabled = fields.optBoolean("dob_enabled", true);
                                    }
                                    if (fields.has("min_registration_age")) {
                                        GameConstant.minRegistrationAge = fields.optInt("min_registration_age", 18);
                                    }
                                }
                                if (features != null) {
                                    if (features.has("quickplay_enabled")) {
                                        GameConstant.quickplayEnabled = features.optBoolean("quickplay_enabled", true);
                                    }
                                    if (features.has("register_enabled")) {
                                        GameConstant.registerEnabled = features.optBoolean("register_enabled", true);
                                    }
                                }
                                JSONObject environment = data.optJSONObject("environment");
                                // Environment values are applied only when both url and is_dev are
                                // present. Service URLs are normalised so that non-https values
                                // become "", while the main url is stored as is and checked later
                                // by isDevEnvironmentAvailable.
                                if (environment != null && environment.has("url") && environment.has("is_dev")) {
                                    GameConstant.environmentUrl = environment.optString("url", "");
                                    GameConstant.isDevEnvironment = environment.optBoolean("is_dev", false);
                                    GameConstant.environmentSsoUrl = normalizeServiceUrl(environment.optString("sso_url", ""));
                                    GameConstant.environmentPaymentUrl = normalizeServiceUrl(environment.optString("payment_url", ""));
                                    GameConstant.environmentSupportUrl = normalizeServiceUrl(environment.optString("support_url", ""));
                                } else {
                                    // Absent or incomplete environment: return to code defaults.
                                    GameConstant.environmentUrl = "";
                                    GameConstant.isDevEnvironment = false;
                                    GameConstant.environmentSsoUrl = "";
                                    GameConstant.environmentPaymentUrl = "";
                                    GameConstant.environmentSupportUrl = "";
                                }
                                // Recomputes apiBaseUrl from the new environment values and the
                                // stored checkbox.
                                applyEnvironmentSelection(context);
                                // Used only to choose whether the warning log below is written.
                                hadConfigSection = fields != null || features != null;
                                // Drops the references held in GameSDK's login and register dialog
                                // fields once new config is applied.
                                GameSDK.mDialogLogin = null;
                                GameSDK.mDialogRegister = null;
                                appliedConfig = true;
                                Log.d("TPLSDK", "fetchSdkConfig: email=" + GameConstant.emailEnabled
                                        + " phone=" + GameConstant.phoneEnabled
                                        + " phoneOtp=" + GameConstant.phoneOtpRequired
                                        + " identity=" + GameConstant.identityCardEnabled
                                        + " quickplay=" + GameConstant.quickplayEnabled
                                        + " register=" + GameConstant.registerEnabled
                                        + " fullName=" + GameConstant.fullNameEnabled
                                        + " dob=" + GameConstant.dobEnabled
                                        + " minRegAge=" + GameConstant.minRegistrationAge
                                        + " isDev=" + GameConstant.isDevEnvironment
                                        + " base=" + GameConstant.apiBaseUrl);
                            }
                        }
                    } catch (Exception e) {
                        // An exception partway through leaves appliedConfig false. Toggles applied
                        // before the failure keep their new values, but the environment is reset
                        // below.
                        Log.w("TPLSDK", "fetchSdkConfig parse error: " + e.getMessage());
                    }

                    // Non-2xx, empty, data-less or unparsable responses all reset the environment,
                    // and with failFast the server message or the generic error is toasted.
                    if (!appliedConfig) {
                        resetEnvironmentState(context);
                        if (failFast) {
                            GameUtils.showToast(context, configErrorMessage(context, responseBody));
                        }
                    }
                    if (!hadConfigSection) {
                        Log.w("TPLSDK", "fetchSdkConfig: non-200 or empty payload (status=" + response.code() + ") — fallback to all enabled");
                    }
                    // The re-fetch passes canRefetch false, so the chain stops after two requests.
                    // It also passes failFast false, so errors in the second request are never
                    // toasted. For example, a checked box and an https dev URL move the base from
                    // production to dev, and the second request then reads config from the dev
                    // base.
                    if (canRefetch && !GameConstant.apiBaseUrl.equals(base)) {
                        Log.d("TPLSDK", "fetchSdkConfig: base changed " + base + " → " + GameConstant.apiBaseUrl + " — re-fetching");
                        fetchSdkConfig(context, false, false, onComplete);
                        return;
                    }
                    postToMain(context, onComplete);
                }
            });
        } catch (Exception e) {
            // Setup errors still complete the flow so callers are never left waiting.
            Log.e("TPLSDK", "fetchSdkConfig setup error: " + e.getMessage());
            postToMain(context, onComplete);
        }
    }

    private static void postToMain(Context context, Runnable action) {
        // A null action is ignored.
        if (action == null) return;
        // runOnUiThread runs the action immediately when already on the UI thread. The Handler
        // path always defers it to a later main-loop turn.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public static GradientDrawable createLoadingBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.WHITE);
        // An 8 dp corner radius and a 1 dp border, converted to pixels for the device density.
        background.setCornerRadius(convertDpToPixel(8, context));
        background.setStroke(convertDpToPixel(1, context), GameConstant.COLOR_CONTAINER_BORDER);
        return background;
    }

    public static Typeface getCustomFont(Context context) {
        try {
            // Custom fonts load from resources only on API 26 and later. Older devices, or any
            // load failure, get Typeface.DEFAULT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getResources().getFont(R.font.custom_font_family);
            }
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getCustomFontLight(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getResources().getFont(R.font.bevietnampro_light);
            }
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getCustomFontMedium(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getResources().getFont(R.font.bevietnampro_medium);
            }
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
        return Typeface.DEFAULT;
    }

    public static SpannableString createSpannableString(String text, String highlight) {
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence of highlight is coloured with COLOR_LINK.
        int startIndex = text.indexOf(highlight);
        int endIndex = startIndex + highlight.length();
        spannable.setSpan(new ForegroundColorSpan(GameConstant.COLOR_LINK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static GradientDrawable createInputBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(GameConstant.COLOR_INPUT_BACKGROUND);
        // 4 dp rounded corners, matching the primary button background.
        background.setCornerRadius(convertDpToPixel(4, context));
        return background;
    }

    public static GradientDrawable createPrimaryButtonBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(GameConstant.COLOR_BUTTON_PRIMARY);
        background.setCornerRadius(convertDpToPixel(4, context));
        return background;
    }

    public static GradientDrawable createOutlineButtonBackground(Context context) {
        // A 24 dp radius gives pill-shaped ends at typical button heights. The two outline
        // variants differ only in stroke colour.
        int radius = convertDpToPixel(24, context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(convertDpToPixel(1, context), GameConstant.COLOR_BUTTON_PRIMARY);
        background.setCornerRadius(radius);
        return background;
    }

    public static GradientDrawable createOutlineColorButtonBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(convertDpToPixel(1, context), GameConstant.COLOR_BUTTON_BORDER);
        background.setCornerRadius(convertDpToPixel(24, context));
        return background;
    }

    /**
     * Show toast message safely on UI thread.
     * Use this method to avoid "Cannot toast on a thread without running a Looper" error.
     */
    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Show toast message safely on UI thread with custom duration.
     * 
     * @param context Context for creating Toast
     * @param message Message to display
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String message, int duration) {
        // A null context or message shows nothing.
        if (context == null || message == null) return;
        
        // Check if already on main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on UI thread, show directly
            Toast.makeText(context, message, duration).show();
        } else {
            // Not on UI thread, post to main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    // Debounce click
    private static final int DOUBLE_CLICK_TIME_DELTA = 1000;
    /**
     * One timestamp for the whole process, so a click on any button blocks clicks on all others
     * within the window.
     */
    private static long lastClickTime = 0;

    /**
     * Check global double click to prevent spam validate click
     * Used for button
     */
    public static boolean isDoubleClick() {
        long clickTime = System.currentTimeMillis();
        // Calls rejected inside the window do not move it. For example, with an accepted call at
        // t=0, a call at 600 ms returns true, and one at 1000 ms returns false and restarts the
        // window.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }

    /**
     * Create safe click listener to prevent spam
     * Used for normal view / icon click
     */
    public static View.OnClickListener createSafeClickListener(final View.OnClickListener onClickListener) {
        return createSafeClickListener(onClickListener, DOUBLE_CLICK_TIME_DELTA);
    }

    /**
     * Create safe click listener with custom time delay
     */
    public static View.OnClickListener createSafeClickListener(final View.OnClickListener onClickListener, final int delayMs) {
        return new View.OnClickListener() {
            // Each listener keeps its own timestamp, so unlike isDoubleClick, separate views do
            // not block one another.
            private long localLastClickTime = 0;
            
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // For example, with delayMs 500, clicks at 0, 300 and 600 ms run the first and the
                // third. A null wrapped listener swallows every click.
                if (clickTime - localLastClickTime < delayMs) {
                    return;
                }
                localLastClickTime = clickTime;
                
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };
    }

    /**
     * Check empty input and FOCUS if empty
     * 
     * @param context Context
     * @param editText EditText to check
     * @param errorMessage Error message
     * @return true if EMPTY (error), false if NOT EMPTY
     */
    public static boolean checkEmptyAndFocus(Context context, EditText editText, String errorMessage) {
        // The text is trimmed, so whitespace-only input counts as empty. On error the field shows
        // the message, takes focus and a toast is shown.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(errorMessage);
            editText.requestFocus();
            showToast(context, errorMessage);
            return true;
        }
        return false;
    }

    public static boolean checkEmptyAndFocus(Context context, EditText editText, int errorResId) {
        return checkEmptyAndFocus(context, editText, context.getString(errorResId));
    }

    /**
     * Check password strength and FOCUS if weak
     * 
     * @param context Context
     * @param editPassword EditText mat khau
     * @param minLength Do dai toi thieu
     * @return true if WEAK (error), false if STRONG
     */
    public static boolean checkPassword(Context context, EditText editPassword, int minLength) {
        // The trimmed password is checked for length first. Only if it is long enough is it
        // compared exactly, case-sensitive, against the common-password list, so at most one error
        // is reported. For example, with minLength 6, "12345" fails on length and "qwerty" fails
        // on the list.
        String password = editPassword.getText().toString().trim();
        String error = "";
        
        // Check do dai
        if (password.length() < minLength) {
            error = context.getString(R.string.validation_password_min_length);
        }
        // Check mat khau don gian
        else {
            String[] simplePasswords = {"123456", "1234567", "12345678", "123456789", "1234567890", 
                    "654321", "7654321", "87654321", "987654321", "0987654321", "abcdef", "qwerty", 
                    "abc123", "abc123456", "abcd123", "abcd1234", "password", "matkhau"};
            if (Arrays.asList(simplePasswords).contains(password)) {
                error = context.getString(R.string.validation_password_simple);
            }
        }
        
        if (!TextUtils.isEmpty(error)) {
            editPassword.setError(error);
            editPassword.requestFocus();
            showToast(context, error);
            return true;
        }
        
        return false;
    }

    /**
     * Check passwords match and FOCUS if not match
     * 
     * @param context Context
     * @param editPassword EditText mat khau
     * @param editPasswordRepeat EditText nhap lai mat khau
     * @param errorResId String resource ID
     * @return true if NOT MATCH (error), false if MATCH
     */
    public static boolean checkPasswordsMatch(Context context, EditText editPassword, EditText editPasswordRepeat, int errorResId) {
        String password = editPassword.getText().toString().trim();
        String passwordRepeat = editPasswordRepeat.getText().toString().trim();
        
        // Both values are trimmed before comparing, and the error is shown on the repeat field.
        if (!password.equals(passwordRepeat)) {
            String error = context.getString(errorResId);
            editPasswordRepeat.setError(error);
            editPasswordRepeat.requestFocus();
            showToast(context, error);
            return true;
        }
        
        return false;
    }

    /**
     * Check phone number format and FOCUS if invalid
     * 
     * @param context Context
     * @param editPhone EditText so dien thoai
     * @param errorResId String resource ID
     * @return true if INVALID (error), false if VALID
     */
    public static boolean checkPhoneNumber(Context context, EditText editPhone, int errorResId) {
        String phone = editPhone.getText().toString().trim();
        // Requires "+84" or "0", then one of 3, 5, 7, 8 or 9, then exactly eight digits. That is
        // 10 characters with the 0 prefix or 12 with +84. Spaces or dashes inside the number fail.
        String regex = "^(\\+84|0)[35789][0-9]{8}$";
        
        if (!phone.matches(regex)) {
            String error = context.getString(errorResId);
            editPhone.setError(error);
            editPhone.requestFocus();
            showToast(context, error);
            return true;
        }
        
        return false;
    }

    /**
     * Get network error message based on exception type
     * @param context Context
     * @param t Exception throwable
     * @return Localized error message
     */
    public static String getNetworkErrorMessage(Context context, Throwable t) {
        // instanceof checks mean subclasses match too. Checks run in order, and any other
        // throwable maps to the generic request-failed message.
        if (t instanceof UnknownHostException) {
            return context.getString(R.string.error_no_internet);
        } else if (t instanceof SocketTimeoutException) {
            return context.getString(R.string.error_connection_timeout);
        } else if (t instanceof ConnectException || t instanceof SSLException) {
            return context.getString(R.string.error_server_unreachable);
        }
        return context.getString(R.string.error_request_failed);
    }

    /**
     * Show validation toast
     * @param context Context
     * @param message Error message to show
     */
    public static void showValidation(Context context, String message) {
        showToast(context, message);
    }

    public static void showValidation(Context context, int resId) {
        showValidation(context, context.getString(resId));
    }

    public static String MD5(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        md.update(bytes, 0, bytes.length);
        return convertToHex(md.digest());
    }

    private static String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // "%02x" pads each byte to two lowercase hex characters, giving 32 characters for an
            // MD5 digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getHashKey(Activity context){
        String hashKey = null;
        try {
            String packName = context.getApplicationContext().getPackageName();
            // GET_SIGNATURES returns the package's signing certificates.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packName, PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());
            for (Signature signature : packageInfo.signatures) {
                // "SHA" is the standard Java name for SHA-1. Each signature overwrites hashKey, so
                // the hash of the last certificate is returned, or null if any step throws.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = byteArrayToHexString(md.digest());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        }
        catch (NoSuchAlgorithmException ae) {
            Log.e("No such an algorithm", ae.toString());
        }
        catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return hashKey;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder buff = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits and substring drops the leading 1. For example,
            // 0x0a becomes 0x10a, then "10a", then "0a".
            buff.append(Integer.toString((aByte & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return buff.toString();
    }

    // ========== Multi-Account Support ==========
    
    /**
     * Save or update a credential for multi-account support.
     * If account already exists (by username), update password.
     * Otherwise add new account (keep at most GameConstant.MAX_SAVED_ACCOUNTS, remove oldest).
     * Password is stored Base64 encoded.
     */
    public static void saveMultiAccount(Context context, String username, String password) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        // Reads the stored array, or an empty one if it is missing or corrupt.
        JSONArray accounts = loadSavedAccountsJson(prefs);
        
        // Check if account already exists - update password if found
        for (int i = 0; i < accounts.length(); i++) {
            try {
                JSONObject obj = accounts.getJSONObject(i);
                // A matching username has its password replaced in place. The entry keeps its
                // position and is not moved to the newest end.
                if (username.equals(obj.optString("username"))) {
                    // Update password for existing account
                    String encodedPassword = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    obj.put("password", encodedPassword);
                    // The update is written and the method returns here, so no trimming is done on
                    // an update.
                    prefs.edit().putString("saved_accounts", accounts.toString()).apply();
                    return; // Done - account updated
                }
            } catch (JSONException e) {
                Log.e("TPLSDK", "Error updating saved account", e);
            }
        }
        
        // Account not found - add new one
        try {
            JSONObject newAccount = new JSONObject();
            newAccount.put("username", username);
            String encodedPassword = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            newAccount.put("password", encodedPassword);
            // New accounts are appended, so index 0 is always the oldest.
            accounts.put(newAccount);
            
            // Limit to MAX_SAVED_ACCOUNTS, remove oldest
            while (accounts.length() > GameConstant.MAX_SAVED_ACCOUNTS) {
                accounts.remove(0);
            }
            
            prefs.edit().putString("saved_accounts", accounts.toString()).apply();
            Log.d("TPLSDK", "Account saved. Total: " + accounts.length());
        } catch (JSONException e) {
            Log.e("TPLSDK", "Error saving multi-account", e);
        }
    }
    
    /**
     * Load all saved accounts as a list of username/password pairs.
     * Returns list ordered oldest -> newest.
     * Password is Base64 decoded.
     */
    public static List<String[]> loadSavedAccounts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        JSONArray accounts = loadSavedAccountsJson(prefs);
        List<String[]> result = new ArrayList<>();
        
        for (int i = 0; i < accounts.length(); i++) {
            try {
                JSONObject obj = accounts.getJSONObject(i);
                String username = obj.optString("username", "");
                String encodedPassword = obj.optString("password", "");
                // A malformed Base64 value throws, and the catch below skips just that entry.
                String password = new String(Base64.decode(encodedPassword, Base64.NO_WRAP), StandardCharsets.UTF_8);
                
                // Filter accounts with empty username or password
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    result.add(new String[]{username, password});
                }
            } catch (Exception e) {
                Log.e("TPLSDK", "Error loading saved account at index " + i, e);
            }
        }
        
        return result;
    }
    
    /**
     * Remove a saved account from multi-account storage by username.
     */
    public static void removeSavedAccount(Context context, String usernameToRemove) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        JSONArray accounts = loadSavedAccountsJson(prefs);
        JSONArray newAccounts = new JSONArray();
        
        for (int i = 0; i < accounts.length(); i++) {
            try {
                JSONObject obj = accounts.getJSONObject(i);
                // Every entry with that username is dropped, not just the first. The array is
                // rewritten even when nothing matched.
                if (!usernameToRemove.equals(obj.optString("username"))) {
                    newAccounts.put(obj);
                }
            } catch (JSONException e) {
                Log.e("TPLSDK", "Error removing saved account", e);
            }
        }
        
        prefs.edit().putString("saved_accounts", newAccounts.toString()).apply();
        Log.d("TPLSDK", "Account removed. Remaining: " + newAccounts.length());
    }

    /**
     * Keep only the saved login row for the given username.
     * Passing null removes all saved login rows.
     */
    public static void keepOnlySavedAccount(Context context, String usernameToKeep) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        JSONArray accounts = loadSavedAccountsJson(prefs);
        JSONArray filtered = new JSONArray();

        for (int i = 0; i < accounts.length(); i++) {
            try {
                JSONObject obj = accounts.getJSONObject(i);
                // Keeps every entry matching the username. With null, nothing matches and the
                // stored list becomes empty.
                if (usernameToKeep != null && usernameToKeep.equals(obj.optString("username"))) {
                    filtered.put(obj);
                }
            } catch (JSONException e) {
                Log.e("TPLSDK", "Error filtering saved accounts", e);
            }
        }

        prefs.edit().putString("saved_accounts", filtered.toString()).apply();
        Log.d("TPLSDK", "Kept only account: " + usernameToKeep + ". Remaining: " + filtered.length());
    }
    
    /**
     * Migrate existing single-account data to multi-account format.
     */
    public static void migrateRememberedAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        // Any existing saved_accounts value, even "[]", counts as migrated. The old remembered_*
        // keys are left in place.
        if (prefs.contains("saved_accounts")) {
            return; // Already migrated
        }
        
        String username = prefs.getString("remembered_username", "");
        String password = prefs.getString("remembered_password", "");
        
        // Without both old values nothing is written, so this check runs again on the next call.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            saveMultiAccount(context, username, password);
            Log.d("TPLSDK", "Migrated single account to multi-account format");
        }
    }
    
    /**
     * Set multi-account feature enabled/disabled.
     */
    public static void setMultiAccountEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("multi_account_enabled", enabled).apply();
    }
    
    /**
     * Check if multi-account feature is enabled.
     * Default is false (disabled).
     */
    public static boolean isMultiAccountEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TPL_SDK_PREFS", Context.MODE_PRIVATE);
        // Returns false until setMultiAccountEnabled has stored a value.
        return prefs.getBoolean("multi_account_enabled", false);
    }
    
    /**
     * Load saved accounts JSON array from SharedPreferences.
     */
    private static JSONArray loadSavedAccountsJson(SharedPreferences prefs) {
        // A missing key parses as an empty array. Corrupt JSON also gives an empty array, and the
        // next save, remove or keep call overwrites the corrupt value with a valid one.
        String json = prefs.getString("saved_accounts", "[]");
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            Log.e("TPLSDK", "Error parsing saved accounts JSON", e);
            return new JSONArray();
        }
    }
}
