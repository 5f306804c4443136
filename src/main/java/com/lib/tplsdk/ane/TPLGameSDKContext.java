/*
 * Bridges an Adobe AIR native extension to the static GameSDK API on Android. getFunctions gives
 * AIR a table of named FREFunction objects. Most of these unpack their FREObject arguments, call
 * one GameSDK method and return a boolean, number or string to ActionScript. Requests that finish
 * later (init, SSO code, account deletion and linking, payment) hand GameSDK a listener; its
 * callbacks post to the main thread and then dispatch a status event whose code is an EVENT_
 * constant and whose level carries the payload. The activity field is the shared state: only
 * initSDK sets it, and functions that check it return false until initSDK has run. Login, logout
 * and error events are wired only after initialization reports success.
 */
package com.lib.tplsdk.ane;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.lib.tplsdk.inteface.IGameInitListener;
import com.lib.tplsdk.inteface.IGameListener;
import com.lib.tplsdk.inteface.IGameOauthListener;
import com.lib.tplsdk.inteface.IGamePaymentListener;
import com.lib.tplsdk.inteface.ISsoCodeListener;
import com.lib.tplsdk.models.GameItemIAPObject;
import com.lib.tplsdk.models.LinkAccountMode;
import com.lib.tplsdk.utils.GameSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * FREContext subclass that AIR creates for the extension. The inner FREFunction classes are
 * non-static, so they can read the activity and mainHandler fields and call
 * dispatchStatusEventAsync on this context.
 */
public class TPLGameSDKContext extends FREContext {
    /**
     * Log tag for this context's own diagnostics; traceLog output uses a separate tag.
     */
    private static final String TAG = "TPLGameSDKContext";
    
    // Event constants
    public static final String EVENT_INIT_SUCCESS = "initSuccess";
    /**
     * The EVENT_ strings, starting with initSuccess above, are passed as the code argument of
     * dispatchStatusEventAsync, so ActionScript listeners must compare the StatusEvent code
     * against these exact values. The level argument carries the payload, which is empty for plain
     * success events such as initSuccess and deleteAccountSuccess.
     */
    public static final String EVENT_INIT_ERROR = "initError";
    public static final String EVENT_LOGIN_SUCCESS = "loginSuccess";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_GET_SSO_CODE_SUCCESS = "getSsoCodeSuccess";
    public static final String EVENT_GET_SSO_CODE_ERROR = "getSsoCodeError";
    public static final String EVENT_DELETE_ACCOUNT_SUCCESS = "deleteAccountSuccess";
    public static final String EVENT_DELETE_ACCOUNT_ERROR = "deleteAccountError";
    public static final String EVENT_LINK_ACCOUNT_SUCCESS = "linkAccountSuccess";
    public static final String EVENT_LINK_ACCOUNT_ERROR = "linkAccountError";
    public static final String EVENT_PAYMENT_SUCCESS = "paymentSuccess";
    public static final String EVENT_PAYMENT_ERROR = "paymentError";
    
    private GameSDK gameSDK;
    /**
     * Set only by initSDK from getActivity(). It is assigned before sdkInit runs, so it stays
     * non-null even if initialization later reports initError. Functions guarded by it (login,
     * register, logout, loading, the payment, support and ID web views, deleteAccount,
     * linkAccount, payment, showWelcome) return false while it is still null.
     */
    private Activity activity;
    /**
     * Handler bound to the main looper. Every SDK listener callback below posts through it, so
     * status events are dispatched from the main thread whichever thread the SDK calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Called by the AIR runtime to learn which native functions ActionScript may invoke by name;
     * the keys are the names passed to ExtensionContext.call. A name missing from this map can't
     * be called, and "traceLog" maps to ShowLogFunction, so key and class names need not match.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map and new function objects are built on each call. The function classes have no
        // fields of their own, so rebuilding them changes nothing.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        
        // Initialize SDK
        functions.put("initSDK", new InitSDKFunction());
        
        // Login functions
        functions.put("showLogin", new ShowLoginFunction());
        functions.put("showRegister", new ShowRegisterFunction());
        functions.put("logout", new LogoutFunction());
        functions.put("getUserId", new GetUserIdFunction());
        functions.put("getUserName", new GetUserNameFunction());
        functions.put("getAccessToken", new GetAccessTokenFunction());
        functions.put("getTPLAccessToken", new GetTPLAccessTokenFunction());
        functions.put("getSsoCode", new GetSsoCodeFunction());
        functions.put("getDeviceId", new GetDeviceIdFunction());
        
        // Settings functions
        functions.put("setKeepLoginSession", new SetKeepLoginSessionFunction());
        functions.put("setLoginCancelOutside", new SetLoginCancelOutsideFunction());
        
        // Loading functions
        functions.put("showLoading", new ShowLoadingFunction());
        functions.put("hideLoading", new HideLoadingFunction());

        // Traces log
        functions.put("traceLog", new ShowLogFunction());

        //  Web view functions
        functions.put("showWebView", new ShowWebViewFunction());
        functions.put("showWebViewPayment", new ShowWebViewPaymentFunction());
        functions.put("showWebViewSupport", new ShowWebViewSupportFunction());
        functions.put("showWebViewID", new ShowWebViewIDFunction());
        
        // Utility functions
        functions.put("isGuest", new IsGuestFunction());
        functions.put("deleteAccount", new DeleteAccountFunction());
        functions.put("linkAccount", new LinkAccountFunction());
        functions.put("payment", new PaymentFunction());
        functions.put("showWelcome", new ShowWelcomeFunction());
        functions.put("isUserLoggedIn", new IsUserLoggedInFunction());
        
        // UI functions
        functions.put("setShowLinkAccountButton", new SetShowLinkAccountButtonFunction());
        functions.put("setShowPlayNowButton", new SetShowPlayNowButtonFunction());
        functions.put("setShowRegisterButton", new SetShowRegisterButtonFunction());
        functions.put("setGameVersion", new SetGameVersionFunction());

        return functions;
    }

    /**
     * Releases nothing: the activity reference, the handler and any listeners already given to
     * GameSDK are left as they are when AIR disposes the context.
     */
    @Override
    public void dispose() {
    }

    // Initialize SDK function
    private class InitSDKFunction implements FREFunction {
        /**
         * Handles initSDK(gameVersion?). It stores the current activity, starts GameSDK
         * initialization and returns true as soon as the request is handed off. The outcome
         * arrives later as an initSuccess or initError status event, so a true result does not
         * mean the SDK is ready. False comes back only when no activity is available or an
         * exception escapes.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // getActivity() is FREContext's accessor for the AIR host activity; storing it
                // here is what enables the functions that check activity.
                activity = getActivity();
                // Without an activity nothing is initialized and the field stays null, so the
                // activity-guarded functions keep returning false.
                if (activity == null) {
                    Log.e(TAG, "Activity is null");
                    return FREObject.newObject(false);
                }

                // A missing, empty or null first argument leaves gameVersion null, and sdkInit
                // still receives it.
                String gameVersion = null;
                // This function checks for a null args array before reading its length; the other
                // functions read args.length directly.
                if (args != null && args.length > 0) {
                    FREObject gameVersionObj = args[0];
                    if (gameVersionObj != null) {
                        gameVersion = gameVersionObj.getAsString();
                    }
                }

                // The listener is anonymous and captures this context, so its callbacks dispatch
                // to the context that started initialization.
                GameSDK.sdkInit(activity, gameVersion, new IGameInitListener() {
                    @Override
                    public void onSuccess() {
                        // Work after a successful init is posted to the main thread before the
                        // event is sent and the login callback is installed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "SDK initialized successfully");
                                // setupCallback runs in this same posted runnable right after
                                // initSuccess is queued, so the login listener is already
                                // registered by the time ActionScript can react to initSuccess.
                                dispatchStatusEventAsync(EVENT_INIT_SUCCESS, "");

                                // Set up login callback
                                GameSDK.setupCallback(new IGameOauthListener() {
                                    @Override
                                    public void onLoginSuccess(String userId, String userName, String accessToken, Long expiredAt) {
                                        // Each login result is posted to the main looper, which
                                        // runs posted work in order, so events reach AIR in the
                                        // order the SDK delivered them.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Packs the login result into one comma-separated
                                                // string of key:value pairs. For example, userId 42,
                                                // userName bob, accessToken abc and expiredAt 3600
                                                // give
                                                // "userId:42,userName:bob,accessToken:abc,expiresAt:3600".
                                                // The key is expiresAt although the parameter is
                                                // expiredAt, and a null expiredAt prints as null
                                                // through %d.
                                                String userData = String.format("userId:%s,userName:%s,accessToken:%s,expiresAt:%d", userId, userName, accessToken, expiredAt);
                                                dispatchStatusEventAsync(EVENT_LOGIN_SUCCESS, userData);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLogout(boolean isTPLLogout) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The payload is the isTPLLogout flag as the text
                                                // true or false.
                                                dispatchStatusEventAsync(EVENT_LOGOUT, String.valueOf(isTPLLogout));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String message) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The SDK's message is passed through as the payload
                                                // exactly as given.
                                                dispatchStatusEventAsync(EVENT_ERROR, message);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null exception becomes "Unknown error"; a non-null exception
                                // passes getMessage() as is, which may itself be null.
                                String errorMessage = exception != null ? exception.getMessage() : "Unknown error";
                                Log.e(TAG, "SDK initialization failed: " + errorMessage);
                                dispatchStatusEventAsync(EVENT_INIT_ERROR, errorMessage);
                            }
                        });
                    }
                });

                // Reached right after sdkInit returns, before either listener callback has
                // necessarily run.
                return FREObject.newObject(true);
            } catch (Exception e) {
                Log.e(TAG, "Error in initSDK: " + e.getMessage());
                // FREObject.newObject declares FREWrongThreadException, which FREFunction.call
                // cannot throw as a checked exception, so it is wrapped in a RuntimeException.
                // Every function below closes with the same pattern.
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // Login functions
    private class ShowLoginFunction implements FREFunction {
        /**
         * Handles showLogin(): asks the SDK to open its login UI and returns true once asked, or
         * false before initSDK has stored an activity. The login result is not returned here; it
         * comes as loginSuccess through the callback set up after initialization.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // Only activity is checked, not whether initialization succeeded, so this call
                // goes through once initSDK has run even if initError follows.
                if (activity != null) {
                    GameSDK.showLogin();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in showLogin: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same pattern as showLogin for the SDK's registration screen: true once requested, false
     * while activity is null.
     */
    private class ShowRegisterFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.showRegister();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in showRegister: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Requests a logout when an activity is present. True only confirms the call was made; any
     * logout status event comes from the listener installed after initialization.
     */
    private class LogoutFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.logout();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in logout: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles getUserId(): returns the SDK user id as an AIR int, with no activity check.
     */
    private class GetUserIdFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // intValue() narrows the number that getUserId returns to a 32-bit int before it
                // is wrapped. If getUserId returns null, this call throws and the catch takes
                // over.
                int userId = GameSDK.getUserId().intValue();
                return FREObject.newObject(userId);
            } catch (Exception e) {
                Log.e(TAG, "Error in getUserId: " + e.getMessage());
                try {
                    // On failure the result is an empty string rather than a number, so
                    // ActionScript receives an int on success and a String in this case.
                    return FREObject.newObject("");
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Getter pattern shared by getUserName, getAccessToken, getTPLAccessToken and getDeviceId: the
     * SDK value is returned as a string, and both a null value and an exception give an empty
     * string, so callers cannot tell those two cases apart.
     */
    private class GetUserNameFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String userName = GameSDK.getUserName();
                return FREObject.newObject(userName != null ? userName : "");
            } catch (Exception e) {
                Log.e(TAG, "Error in getUserName: " + e.getMessage());
                try {
                    return FREObject.newObject("");
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Returns the SDK's access token, or an empty string when it is null or the call fails.
     */
    private class GetAccessTokenFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String accessToken = GameSDK.getAccessToken();
                return FREObject.newObject(accessToken != null ? accessToken : "");
            } catch (Exception e) {
                Log.e(TAG, "Error in getAccessToken: " + e.getMessage());
                try {
                    return FREObject.newObject("");
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same as getAccessToken but for the value the SDK returns from getTPLAccessToken.
     */
    private class GetTPLAccessTokenFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String tplAccessToken = GameSDK.getTPLAccessToken();
                return FREObject.newObject(tplAccessToken != null ? tplAccessToken : "");
            } catch (Exception e) {
                Log.e(TAG, "Error in getTPLAccessToken: " + e.getMessage());
                try {
                    return FREObject.newObject("");
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles getSsoCode(): returns true once the request is passed to the SDK. The code itself
     * arrives later as getSsoCodeSuccess with the code as payload, or as getSsoCodeError with the
     * message.
     */
    private class GetSsoCodeFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                GameSDK.getSsoCode(new ISsoCodeListener() {
                    @Override
                    public void onSuccess(String ssoCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null code or message is sent as an empty string, so an empty
                                // getSsoCodeSuccess payload means the SDK reported success without
                                // a code.
                                dispatchStatusEventAsync(EVENT_GET_SSO_CODE_SUCCESS, ssoCode != null ? ssoCode : "");
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchStatusEventAsync(EVENT_GET_SSO_CODE_ERROR, message != null ? message : "");
                            }
                        });
                    }
                });
                return FREObject.newObject(true);
            } catch (Exception e) {
                Log.e(TAG, "Error in getSsoCode: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Returns the SDK device id, with null or failure mapped to an empty string. It does not check
     * activity.
     */
    private class GetDeviceIdFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String deviceId = GameSDK.getDeviceId();
                return FREObject.newObject(deviceId != null ? deviceId : "");
            } catch (Exception e) {
                Log.e(TAG, "Error in getDeviceId: " + e.getMessage());
                try {
                    return FREObject.newObject("");
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // Settings functions
    private class SetKeepLoginSessionFunction implements FREFunction {
        /**
         * Handles setKeepLoginSession(flag): forwards the boolean to the SDK and returns true, or
         * returns false when the argument is missing or null. It does not check activity, so it
         * does not wait for initSDK.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // A null args array makes this length check throw, and the catch turns that into
                // false.
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        boolean keepSession = arg.getAsBool();
                        GameSDK.setKeepLoginSession(keepSession);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setKeepLoginSession: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same shape as setKeepLoginSession, forwarding the isCancel flag to setLoginCancelOutside.
     */
    private class SetLoginCancelOutsideFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        boolean isCancel = arg.getAsBool();
                        GameSDK.setLoginCancelOutside(isCancel);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setLoginCancelOutside: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // Loading functions
    private class ShowLoadingFunction implements FREFunction {
        /**
         * Handles showLoading(message?). With no argument, a null argument or an empty string, the
         * no-argument showLoading is used; otherwise the text is passed on. For example,
         * showLoading("Saving") calls showLoading("Saving"), while showLoading("") calls
         * showLoading(). The argument is read before the activity check.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String message = "";
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        message = arg.getAsString();
                    }
                }
                
                if (activity != null) {
                    if (message.isEmpty()) {
                        GameSDK.showLoading();
                    } else {
                        GameSDK.showLoading(message);
                    }
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in showLoading: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Hides the loading view started by showLoading, returning false while activity is null.
     */
    private class HideLoadingFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.hideLoading();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in hideLoading: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Backs traceLog(message): writes the string to logcat at debug level under the TPLSDK-AIR tag
     * rather than TAG, so ActionScript traces can be filtered apart from this context's own
     * errors. Nothing reaches GameSDK, and true means the line was logged.
     */
    private class ShowLogFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        String message = arg.getAsString();
                        Log.d("TPLSDK-AIR", message);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in traceLog: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // Web view functions
    private class ShowWebViewFunction implements FREFunction {
        /**
         * Handles showWebView(url): passes the string to the SDK without checking activity or the
         * URL's form, and returns true once it is handed off. A missing or null argument returns
         * false.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        String url = arg.getAsString();
                        GameSDK.showWebView(url);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in ShowWebViewFunction: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Opens the SDK's payment web view. Unlike showWebView, it takes no URL and needs initSDK to
     * have set activity.
     */
    private class ShowWebViewPaymentFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.showWebViewPayment();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in ShowWebViewPaymentFunction: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same pattern as the payment web view, for the SDK's support web view.
     */
    private class ShowWebViewSupportFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.showWebViewSupport();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in ShowWebViewSupportFunction: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same pattern again, for the SDK's showWebViewID screen.
     */
    private class ShowWebViewIDFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    GameSDK.showWebViewID();
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in ShowWebViewIDFunction: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // Utility functions
    private class IsGuestFunction implements FREFunction {
        /**
         * Returns whether the SDK reports a guest session. An exception also yields false, so
         * false can mean either a non-guest session or a failed call.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                boolean isGuest = GameSDK.isGuest();
                return FREObject.newObject(isGuest);
            } catch (Exception e) {
                Log.e(TAG, "Error in isGuest: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles deleteAccount(logoutAfterDelete?): starts account deletion and returns true once the
     * request is made. The result comes later as deleteAccountSuccess with an empty payload, or as
     * deleteAccountError with the exception message.
     */
    private class DeleteAccountFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    // Defaults to false when the argument is missing or null; the flag is passed
                    // as the second argument of GameSDK.deleteAccount.
                    boolean logoutAfterDelete = false;
                    if (args.length > 0) {
                        FREObject arg = args[0];
                        if (arg != null) {
                            logoutAfterDelete = arg.getAsBool();
                        }
                    }
                    
                    GameSDK.deleteAccount(new IGameListener() {
                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dispatchStatusEventAsync(EVENT_DELETE_ACCOUNT_SUCCESS, "");
                                }
                            });
                        }

                        @Override
                        public void onError(Exception exception) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMessage = exception != null ? exception.getMessage() : "Unknown error";
                                    dispatchStatusEventAsync(EVENT_DELETE_ACCOUNT_ERROR, errorMessage);
                                }
                            });
                        }
                    }, logoutAfterDelete);
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in deleteAccount: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles linkAccount(mode?): starts account linking and reports the result through
     * linkAccountSuccess or linkAccountError, with the same payload rules as deleteAccount.
     */
    private class LinkAccountFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    // AUTO_LOGIN is used when no mode is passed or the argument is null.
                    LinkAccountMode mode = LinkAccountMode.AUTO_LOGIN;
                    if (args.length > 0) {
                        FREObject arg = args[0];
                        if (arg != null) {
                            // The int is used as an ordinal into LinkAccountMode.values() in
                            // declaration order, so reordering that enum changes which mode each
                            // number selects.
                            int modeValue = arg.getAsInt();
                            // An out-of-range value throws and makes the call return false
                            mode = LinkAccountMode.values()[modeValue];
                        }
                    }

                    GameSDK.linkAccount(new IGameListener() {
                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dispatchStatusEventAsync(EVENT_LINK_ACCOUNT_SUCCESS, "");
                                }
                            });
                        }

                        @Override
                        public void onError(Exception exception) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMessage = exception != null ? exception.getMessage() : "Unknown error";
                                    dispatchStatusEventAsync(EVENT_LINK_ACCOUNT_ERROR, errorMessage);
                                }
                            });
                        }
                    }, mode);
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in linkAccount: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles payment(productCode, ...): builds a purchase item from positional arguments, starts
     * the SDK payment and returns true once it is handed off. The SDK's result string is forwarded
     * as the payload of paymentSuccess or paymentError.
     */
    private class PaymentFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // Only the first argument, the product code, is required. Without it, or without
                // an activity, nothing is sent and false is returned.
                if (activity != null && args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        String productCode = arg.getAsString();
                        String characterName = "";
                        String serverCode = "";
                        String orderId = "";
                        String receiptData = "";
                        // isReview and clientVersion are read with getAsInt, so ActionScript must
                        // pass numbers for arguments 5 and 6; a non-numeric value throws and the
                        // call returns false.
                        int isReview = 0;
                        int clientVersion = 0;

                        // Optional positional arguments: 1 characterName, 2 serverCode, 3
                        // orderId, 4 receiptData, 5 isReview, 6 clientVersion. Missing or null
                        // ones stay "" or 0. For example, calling with only a product code gives
                        // an item with every other field empty or zero.
                        if (args.length > 1 && args[1] != null) {
                            characterName = args[1].getAsString();
                        }
                        if (args.length > 2 && args[2] != null) {
                            serverCode = args[2].getAsString();
                        }
                        if (args.length > 3 && args[3] != null) {
                            orderId = args[3].getAsString();
                        }
                        if (args.length > 4 && args[4] != null) {
                            receiptData = args[4].getAsString();
                        }
                        if (args.length > 5 && args[5] != null) {
                            isReview = args[5].getAsInt();
                        }
                        if (args.length > 6 && args[6] != null) {
                            clientVersion = args[6].getAsInt();
                        }
                        
                        // The constructor takes its fields in a different order from the
                        // ActionScript arguments: characterName, isReview, orderId, productCode,
                        // receiptData, serverCode, clientVersion. Keep this mapping when either
                        // side changes.
                        GameItemIAPObject item = new GameItemIAPObject(
                            characterName, isReview, orderId, productCode, receiptData, serverCode, clientVersion);
                        
                        // The payment listener receives plain result strings, passed through
                        // unchanged as the event payload.
                        GameSDK.payment(item, new IGamePaymentListener() {
                            @Override
                            public void onPaymentSuccess(String result) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchStatusEventAsync(EVENT_PAYMENT_SUCCESS, result);
                                    }
                                });
                            }

                            @Override
                            public void onPaymentError(String result) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchStatusEventAsync(EVENT_PAYMENT_ERROR, result);
                                    }
                                });
                            }
                        });
                        // True only means the request was handed to GameSDK.payment; whether the
                        // purchase went through is known only from the later event.
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in payment: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles showWelcome(userName?): a string argument goes to showWelcome(userName), while a
     * missing or null argument uses the no-argument form. Returns false while activity is null.
     */
    private class ShowWelcomeFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (activity != null) {
                    if (args.length > 0) {
                        FREObject arg = args[0];
                        if (arg != null) {
                            String userName = arg.getAsString();
                            GameSDK.showWelcome(userName);
                        } else {
                            GameSDK.showWelcome();
                        }
                    } else {
                        GameSDK.showWelcome();
                    }
                    return FREObject.newObject(true);
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in showWelcome: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Returns the SDK's logged-in flag. As with isGuest, an exception also yields false.
     */
    private class IsUserLoggedInFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                boolean isLoggedIn = GameSDK.isUserLoggedIn();
                return FREObject.newObject(isLoggedIn);
            } catch (Exception e) {
                Log.e(TAG, "Error in isUserLoggedIn: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    // UI functions
    private class SetShowLinkAccountButtonFunction implements FREFunction {
        /**
         * Handles setShowLinkAccountButton(flag): forwards the boolean to the SDK and returns
         * false for a missing or null argument. Like the other two button setters, it does not
         * check activity.
         */
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        boolean isShow = arg.getAsBool();
                        GameSDK.setShowLinkAccountButton(isShow);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setShowLinkAccountButton: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same pattern, for the SDK's play-now button flag.
     */
    private class SetShowPlayNowButtonFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        boolean isShow = arg.getAsBool();
                        GameSDK.setShowPlayNowButton(isShow);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setShowPlayNowButton: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Same pattern, for the SDK's register button flag.
     */
    private class SetShowRegisterButtonFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        boolean isShow = arg.getAsBool();
                        GameSDK.setShowRegisterButton(isShow);
                        return FREObject.newObject(true);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setShowRegisterButton: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }

    /**
     * Handles setGameVersion(version). Unlike the other setters, it returns the SDK's own boolean
     * result, so false can come from the SDK as well as from a missing argument or an exception.
     */
    private class SetGameVersionFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                if (args.length > 0) {
                    FREObject arg = args[0];
                    if (arg != null) {
                        String version = arg.getAsString();
                        boolean result = GameSDK.setGameVersion(version);
                        return FREObject.newObject(result);
                    }
                }
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Error in setGameVersion: " + e.getMessage());
                try {
                    return FREObject.newObject(false);
                } catch (FREWrongThreadException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }
}
