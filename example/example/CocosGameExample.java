// The start of the Cocos2d-x helpers: this example plays the game's part under Robolectric against
// the backend stand-in. Its Activity extends the Cocos2dxActivity stand-in and calls
// GameSDK.sdkInit as the game's activity would; then it calls the static helpers that the game's
// C++ code calls through JNI, and prints what they return and what reaches the game.
package example;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import com.fendelia.release.AppsFlyerLog;
import com.fendelia.release.FacebookLog;
import com.fendelia.release.FirebaseLog;
import com.fendelia.release.SupportUpdateApk;
import com.fendelia.release.TplGameSdkSupport;
import com.lib.tplsdk.inteface.IGameInitListener;
import com.lib.tplsdk.utils.GameSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import standin.backend.BackendStandIn;

/**
 * Robolectric runs this test, and the Config line installs GameNative as a shadow of
 * TplGameSdkSupport. Its handleDeleteAccountCallback then runs in place of the game's native one,
 * so the test can see each delete result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CocosGameExample.GameNative.class)
public class CocosGameExample {

    /** The game's C++ side of TplGameSdkSupport.handleDeleteAccountCallback. */
    @Implements(TplGameSdkSupport.class)
    public static class GameNative {
        /**
         * Each callback value is appended in arrival order. The list is static, so it lives as
         * long as the class and is never cleared; the delete step waits only until it is no longer
         * empty.
         */
        public static final List<Boolean> deleteResults = new ArrayList<>();

        @Implementation
        protected static void handleDeleteAccountCallback(boolean success) {
            System.out.println("  game <- handleDeleteAccountCallback(" + success + ")");
            deleteResults.add(success);
        }
    }

    /** The game's activity. */
    public static class GameActivity extends Cocos2dxActivity {
        public boolean initDone;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // sdkInit runs after super.onCreate, so the SDK gets a fully created activity. Success
            // only flips initDone, which the test polls. On error only a log line is written, and
            // the first wait in run ends at its ten-second limit without failing the test.
            GameSDK.sdkInit(this, "123", new IGameInitListener() {
                @Override
                public void onSuccess() {
                    initDone = true;
                }

                @Override
                public void onError(Exception exception) {
                    Log.e("Game", "init failed", exception);
                }
            });
        }
    }

    @Test
    public void run() {
        BackendStandIn.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Host.waitUntil idles the main looper between checks, so SDK callbacks posted to the main
        // thread can run while the test waits.
        Host.waitUntil(() -> activity.initDone);

        GameSDK.showLogin();
        Host.idle();
        // Host.tap keeps at least 1.1 seconds between taps, so the SDK's click guard does not drop
        // this tap.
        Host.tap("Chơi ngay");
        Host.waitUntil(GameSDK::isUserLoggedIn);
        System.out.println("isGuest() -> " + TplGameSdkSupport.isGuest());
        System.out.println("getTplAccessTokenGameSDKAndroid() -> " + TplGameSdkSupport.getTplAccessTokenGameSDKAndroid());

        TplGameSdkSupport.showWebViewWithSso("https://shop.example/offer");
        Host.idle();
        // A null text makes Host.find return the first WebView it meets in the newest showing
        // dialog, here the one opened by showWebViewWithSso.
        WebView webView = (WebView) Host.find(null);
        System.out.println("web view -> " + Shadows.shadowOf(webView).getLastLoadedUrl());

        // Pointing ShadowLog.stream at System.out echoes android.util.Log output, so the analytics
        // calls below become visible; setting it back to null afterwards stops the echo.
        ShadowLog.stream = System.out; // the analytics stand-ins log what reaches them
        AppsFlyerLog.afLogAppEvent("level_up", "level=5;vip=true;name=abc");
        FacebookLog.fbLogAppEvent("purchase", "gem_100", 100, 1);
        FirebaseLog.logAppEvent("tutorial_done", "step_3", 3, 0);
        ShadowLog.stream = null;

        // The same check runs with two version numbers, and both results are printed side by side.
        String folder = SupportUpdateApk.checkForUpdate(700);
        System.out.println("checkForUpdate(700) -> " + folder + ", checkForUpdate(600) -> " + SupportUpdateApk.checkForUpdate(600));
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        System.out.println("startInstallUpdate(" + apk + ") -> " + SupportUpdateApk.startInstallUpdate(apk.getPath()));
        // getNextStartedActivity returns the Intent that the activity started, which shows what
        // startInstallUpdate launched.
        System.out.println("  installer <- " + Shadows.shadowOf(activity).getNextStartedActivity());

        TplGameSdkSupport.linkAccountGameSDKAutoLogin();
        Host.idle();
        Host.type("Nhập tên đăng nhập mới", "player_one");
        Host.type("Nhập mật khẩu", "s3cret-pass");
        Host.type("Nhập lại mật khẩu", "s3cret-pass");
        Host.tap("Liên kết ngay");
        // The wait needs both the new username and a non-guest flag, because the link only counts
        // as finished once the SDK has stored both.
        Host.waitUntil(() -> "player_one".equals(GameSDK.getUserName()) && !GameSDK.isGuest());
        System.out.println("after link: isGuest() -> " + TplGameSdkSupport.isGuest() + ", user " + GameSDK.getUserName());

        TplGameSdkSupport.deleteAccountGameSDK();
        Host.idle();
        Host.type("Nhập mật khẩu", "s3cret-pass");
        Host.tap("Xóa tài khoản");
        // The waits run in this order: first until the game's delete callback has fired, then
        // until the SDK reports that it is logged out.
        Host.waitUntil(() -> !GameNative.deleteResults.isEmpty());
        Host.waitUntil(() -> !GameSDK.isUserLoggedIn());
        System.out.println("after delete: isUserLoggedIn -> " + GameSDK.isUserLoggedIn());
    }
}
