/*
 * Holds the SDK's process-wide settings as static fields. The non-final fields (screen size, game
 * identity, feature toggles, environment URLs, user details) keep their initial values until code
 * assigns them, and every reader sees the one shared copy. The final members are fixed keys for
 * stored preferences, API result strings and ARGB color ints.
 */
package com.lib.tplsdk.utils;

import android.graphics.Color;

/**
 * GameConstant - Constants and configuration
 * 
 * Contains all constants, API URLs, storage keys, and configuration values
 * for the SDK.
 */
public class GameConstant {
    /**
     * Stays 0 until something assigns it, so readers must treat 0 as not yet set.
     */
    public static int sizeHeight = 0;
    public static int sizeWidth = 0;
    
    // SDK Constants
    public static final String TAG = "TPLSDK";
    public static final String SDK_VERSION = "1.2.2";

    /**
     * Built from compile-time constants, so it is itself a constant equal to "Version: 1.2.2".
     * Java inlines such constants into other classes, which keep the old text until they are
     * recompiled.
     */
    public static final String SDK_VERSION_DISPLAY = "Version: " + SDK_VERSION;

    // Game Constants
    public static Integer user_id;
    /**
     * Not final, so these defaults only hold until code assigns new values at run time.
     */
    public static String game_code = "";
    public static String secret_key = "";
    public static String game_version = "";
    public static boolean emailEnabled = false;
    public static boolean phoneEnabled = true;
    public static boolean phoneOtpRequired = false;
    public static boolean identityCardEnabled = false;
    public static boolean quickplayEnabled = true;
    public static boolean registerEnabled = true;
    public static boolean fullNameEnabled = true;
    public static boolean dobEnabled = true;
    public static int minRegistrationAge = 18;
    public static String environmentUrl = "";


    public static boolean isDevEnvironment = false;
    public static String apiBaseUrl = "https://oauth.sdkhost.example";
    public static String username = "";
    public static String forgotPass_url = "https://id.accounthost.example/forgot-password";
    public static String term_url = "https://privacy.accounthost.example";
    
    public static String environmentSsoUrl = "";
    public static String environmentPaymentUrl = "";
    public static String environmentSupportUrl = "";

    
    // SharedPreferences Keys
    public static final String KEY_ACCESS_TOKEN = "TPL_ACCESS_TOKEN";
    public static final String KEY_TPL_TOKEN = "TPL_TPL_TOKEN";
    public static final String KEY_USERID = "TPL_USERID";
    public static final String KEY_USERNAME = "TPL_USERNAME";
    public static final String KEY_ACCESS_TOKEN_EXPIRES_AT = "TPL_ACCESS_TOKEN_EXPIRES_AT";
    public static final String KEY_REFRESH_TOKEN = "TPL_REFRESH_TOKEN";
    public static final String KEY_TPL_REFRESH_TOKEN = "TPL_TPL_REFRESH_TOKEN";
    public static final String KEY_REFRESH_TOKEN_EXPIRES_AT = "TPL_REFRESH_TOKEN_EXPIRES_AT";
    public static final String KEY_IS_GUEST = "TPL_IS_GUEST";
    public static final String KEY_DEV_ENV_CHECKED = "TPL_DEV_ENV_CHECKED";
    public static final String KEY_SSO_CODE = "TPL_SSO_CODE";
    public static final String KEY_SSO_CODE_EXPIRES_AT = "TPL_SSO_CODE_EXPIRES_AT";

    // Multi-account storage keys
    public static final String KEY_SAVED_ACCOUNTS = "saved_accounts";
    /**
     * Stored values are found by the exact key string, so renaming any key here leaves data saved
     * under the old name unreachable. These multi-account keys lack the TPL_ prefix the keys above
     * use.
     */
    public static final String KEY_MULTI_ACCOUNT_ENABLED = "multi_account_enabled";
    public static final String PREF_NAME = "TPL_SDK_PREFS";  // Preference name for storage
    /**
     * Cap on the number of saved accounts.
     */
    public static final int MAX_SAVED_ACCOUNTS = 10;         // Maximum accounts allowed

    // API Response Codes
    public static final String API_SUCCESS = "SUCCESS";
    public static final String API_FAILED = "FAILED";
    public static final String API_ERROR = "ERROR";
    
    // Colors
    public static final int COLOR_BLACK = 0xFF000000;
    /**
     * Written as ARGB ints with alpha FF, so both are fully opaque.
     */
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * parseColor turns "#RRGGBB" into an opaque ARGB int when the class loads. As a result
     * COLOR_TEXT_SECONDARY equals COLOR_BLACK, and COLOR_INPUT_BACKGROUND equals COLOR_DIVIDER.
     */
    public static final int COLOR_TEXT_PRIMARY = Color.parseColor("#2C2C2C");
    public static final int COLOR_TEXT_SECONDARY = Color.parseColor("#000000");
    public static final int COLOR_LINK = Color.parseColor("#4A90E2");
    public static final int COLOR_DIVIDER = Color.parseColor("#F5F3FA");
    public static final int COLOR_INPUT_BACKGROUND = Color.parseColor("#F5F3FA");
    public static final int COLOR_INPUT_BORDER = Color.parseColor("#DDDDDD");
    public static final int COLOR_CHECKBOX_BORDER = Color.parseColor("#C0BCC8");
    public static final int COLOR_CONTAINER_BORDER = Color.parseColor("#E0E0E0");
    public static final int COLOR_BUTTON_PRIMARY = Color.parseColor("#2A9CF5");  // Sky Blue
    public static final int COLOR_BUTTON_BORDER = Color.parseColor("#E5E5E5");  // Light Gray Border
}
