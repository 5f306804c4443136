package com.fendelia.release;

import android.util.Log;

import com.lib.tplsdk.inteface.IGameListener;
import com.lib.tplsdk.models.LinkAccountMode;
import com.lib.tplsdk.utils.GameSDK;

/**
 * Class hỗ trợ gọi GameSDK từ Cocos2d-x
 */
public class TplGameSdkSupport {
    
    private static final String TAG = "TplGameSdkSupport";
    
    /**
     * Native method để gọi callback về Cocos2d-x
     */
    private static native void handleDeleteAccountCallback(boolean success);
    
    /**
     * Logout khỏi GameSDK
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void logoutGameSDK() {
        try {
            Log.d(TAG, "Calling GameSDK.logout()");
            GameSDK.logout();
            Log.d(TAG, "GameSDK.logout() called successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error calling GameSDK.logout(): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Link account với GameSDK
     * @param accountMode: Loại account LinkAccountMode:
     *                       0 -> LinkAccountMode.NONE
     *                       1 -> LinkAccountMode.AUTO_LOGIN
     *                       2 -> LinkAccountMode.LOGOUT
     *                       default NONE
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void linkAccountGameSDK(int accountMode) {
        try {
            LinkAccountMode mode;
            
            // Codes 0, 1 and 2 map to NONE, AUTO_LOGIN and LOGOUT. Any other value, including
            // negatives, falls back to NONE with a warning.
            switch (accountMode) {
                case 0:
                    mode = LinkAccountMode.NONE;
                    break;
                case 1:
                    mode = LinkAccountMode.AUTO_LOGIN;
                    break;
                case 2:
                    mode = LinkAccountMode.LOGOUT;
                    break;
                default:
                    Log.w(TAG, "Unknown mode: " + accountMode + ", using NONE");
                    mode = LinkAccountMode.NONE;
                    break;
            }
            
            Log.d(TAG, "Calling GameSDK.linkAccount() with mode: " + mode);
            // The listener only logs the outcome. Nothing reports success or failure back to
            // native code.
            GameSDK.linkAccount(new IGameListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Link account success");
                }

                @Override
                public void onError(Exception error) {
                    Log.e(TAG, "Link account error: " + error.getMessage());
                    error.printStackTrace();
                }
            }, mode);
            // This only means the request was issued. The result arrives through the listener.
            Log.d(TAG, "GameSDK.linkAccount() called successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error calling GameSDK.linkAccount(): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Link account với mode NONE
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void linkAccountGameSDKNone() {
        linkAccountGameSDK(0);
    }
    
    /**
     * Link account với mode AUTO_LOGIN
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void linkAccountGameSDKAutoLogin() {
        linkAccountGameSDK(1);
    }
    
    /**
     * Link account với mode LOGOUT
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void linkAccountGameSDKLogout() {
        linkAccountGameSDK(2);
    }
    
    /**
     * Kiểm tra xem user hiện tại có phải là guest không
     * @return true nếu là guest, false nếu không phải
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static boolean isGuest() {
        // Returns false when the SDK throws, so an error looks the same as a non-guest user.
        try {
            Log.d(TAG, "Calling GameSDK.isGuest()");
            boolean result = GameSDK.isGuest();
            Log.d(TAG, "GameSDK.isGuest() called successfully");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error calling GameSDK.isGuest(): " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Xoá tài khoản hiện tại
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void deleteAccountGameSDK() {
        // Native code is told the outcome through handleDeleteAccountCallback: true from
        // onSuccess, and false from onError or when deleteAccount itself throws.
        try {
            Log.d(TAG, "Calling GameSDK.deleteAccount()");
            // In both listener methods the native callback runs before the log line, so an
            // exception from it skips the log.
            GameSDK.deleteAccount(new IGameListener() {
                @Override
                public void onSuccess() {
                    // Gọi callback về Cocos2d-x
                    handleDeleteAccountCallback(true);
                    Log.d(TAG, "delete account success");
                }

                @Override
                public void onError(Exception error) {
                    // Gọi callback về Cocos2d-x với lỗi
                    handleDeleteAccountCallback(false);
                    Log.e(TAG, "delete account error: " + error.getMessage());
                    error.printStackTrace();
                }
            }, true);
            // This only means the request was issued. The outcome comes through the listener.
            Log.d(TAG, "GameSDK.deleteAccount() called successfully");
        } catch (Exception e) {
            // Gọi callback về Cocos2d-x với lỗi
            handleDeleteAccountCallback(false);
            Log.e(TAG, "Error calling GameSDK.deleteAccount(): " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Show WebView sử dụng SSO
     * @param url: URL cần mở trong WebView
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static void showWebViewWithSso(String url) {
        try {
            // The URL is passed through unchanged, with no validation here.
            Log.d(TAG, "Calling GameSDK.showWebViewWithSso() with URL: " + url);
            GameSDK.showWebViewWithSso(url);
            Log.d(TAG, "GameSDK.showWebViewWithSso() called successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error calling GameSDK.showWebViewWithSso(): " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get TPL Access Token từ GameSDK
     * @return access token string
     * Method này có thể được gọi từ Cocos2d-x C++ code
     */
    public static String getTplAccessTokenGameSDKAndroid() {
        // Returns null when the SDK throws, and may also return whatever null the SDK gives.
        // Native callers must handle a null string.
        try {
            Log.d(TAG, "Calling GameSDK.getTPLAccessToken()");
            String result = GameSDK.getTPLAccessToken();
            Log.d(TAG, "GameSDK.getTPLAccessToken() called successfully");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error calling GameSDK.getTPLAccessToken(): " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
