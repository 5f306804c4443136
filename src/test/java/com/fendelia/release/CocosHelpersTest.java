/*
 * Runs the game-side helper classes inside a real GameActivity under Robolectric, with GameNative
 * shadowed, and checks what each helper leaves behind: session state in GameSDK, toasts, log
 * lines, WebView URLs and started intents. Each test starts a fresh backend and resets the SDK
 * statics before the activity is built, and calls nothing until the activity reports initDone.
 * Login, quick play and linking are driven through the SDK's own dialogs with Host, so each step
 * waits for its asynchronous result.
 */
package com.fendelia.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.lib.tplsdk.ane.AirHostTestBase;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.CocosGameExample.GameActivity;
import example.CocosGameExample.GameNative;
import example.Host;
import standin.backend.BackendStandIn;

/** The helpers that a Cocos2d-x game calls from C++, run inside the game's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNative.class)
public class CocosHelpersTest {
    private BackendStandIn backend;
    private GameActivity activity;

    @Before
    public void startGame() throws Exception {
        backend = BackendStandIn.start();
        AirHostTestBase.resetSdkStatics();
        // deleteResults is static on the shadow and collects one Boolean per native delete
        // callback; without clearing it, the size checks in the delete test would count results
        // from earlier tests.
        GameNative.deleteResults.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A timeout here fails the test before any helper is called on a half-initialised
        // activity.
        assertTrue(Host.waitUntil(() -> activity.initDone));
    }

    /**
     * Leaves the user signed in as a guest; Host.idle lets the login dialog appear before its
     * button is tapped.
     */
    private void quickPlay() {
        GameSDK.showLogin();
        Host.idle();
        Host.tap("Chơi ngay");
        assertTrue(Host.waitUntil(GameSDK::isUserLoggedIn));
    }

    private void loginAlice() {
        backend.addAccount("alice", "alice-pass");
        GameSDK.showLogin();
        Host.idle();
        Host.type("Nhập tên đăng nhập", "alice");
        Host.type("Nhập mật khẩu", "alice-pass");
        Host.tap("Đăng nhập");
        assertTrue(Host.waitUntil(GameSDK::isUserLoggedIn));
    }

    @Test
    public void logoutEndsTheSession() {
        quickPlay();
        TplGameSdkSupport.logoutGameSDK();
        // Logout finishes asynchronously, so the test waits on the session flag instead of reading
        // it at once.
        assertTrue(Host.waitUntil(() -> !GameSDK.isUserLoggedIn()));
    }

    /** Quick play, then links the guest through the given call. */
    private void link(Runnable call, String username) {
        quickPlay();
        call.run();
        Host.idle();
        Host.type("Nhập tên đăng nhập mới", username);
        Host.type("Nhập mật khẩu", "linked-pass");
        Host.type("Nhập lại mật khẩu", "linked-pass");
        Host.tap("Liên kết ngay");
        // The wait is not asserted: it ends on the first of a success toast, a logged-out session
        // or the new user name, because each link mode ends differently and the caller checks the
        // outcome it expects.
        Host.waitUntil(() -> "Liên kết tài khoản thành công".equals(ShadowToast.getTextOfLatestToast())
                || !GameSDK.isUserLoggedIn() || username.equals(GameSDK.getUserName()));
    }

    @Test
    public void linkNoneKeepsTheGuestAndAnUnknownCodeMeansNone() {
        link(TplGameSdkSupport::linkAccountGameSDKNone, "linked_none");
        String guest = GameSDK.getUserName();
        assertTrue(GameSDK.isUserLoggedIn());
        assertTrue(guest.startsWith("guest_"));

        // Clearing the stored tokens makes the next quick play create a different guest, so the
        // second half can show that code 7 also leaves a guest session instead of reusing the
        // first one.
        GameUtils.clearLocalTokens(activity);
        link(() -> TplGameSdkSupport.linkAccountGameSDK(7), "linked_seven");
        assertTrue(GameSDK.isUserLoggedIn());
        assertNotEquals(guest, GameSDK.getUserName());
        assertTrue(GameSDK.getUserName().startsWith("guest_"));
    }

    @Test
    public void linkAutoLoginSignsInTheNewAccount() {
        link(TplGameSdkSupport::linkAccountGameSDKAutoLogin, "linked_auto");
        // the session is saved on OkHttp's thread: the guest flag lands after the name
        assertTrue(Host.waitUntil(() -> "linked_auto".equals(GameSDK.getUserName()) && !TplGameSdkSupport.isGuest()));
    }

    @Test
    public void linkLogoutEndsTheSession() {
        link(TplGameSdkSupport::linkAccountGameSDKLogout, "linked_out");
        assertTrue(Host.waitUntil(() -> !GameSDK.isUserLoggedIn()));
    }

    @Test
    public void guestFlagAndTplTokenReadTheSession() {
        quickPlay();
        assertTrue(TplGameSdkSupport.isGuest());
        // The helper must return exactly the token GameUtils stored for the session, which the
        // backend issues with the tpl- prefix.
        assertEquals(GameUtils.getTPLAccessToken(activity), TplGameSdkSupport.getTplAccessTokenGameSDKAndroid());
        assertTrue(TplGameSdkSupport.getTplAccessTokenGameSDKAndroid().startsWith("tpl-"));
    }

    @Test
    public void webViewWithSsoOpensTheTargetThroughMobileSso() {
        quickPlay();
        // The code is read before the call because opening the page uses it up; the last check
        // expects it cleared to an empty string.
        String code = GameUtils.getSsoCode(activity);
        TplGameSdkSupport.showWebViewWithSso("https://shop.example/offer");
        Host.idle();
        WebView webView = (WebView) Host.find(null);
        // The target is percent-encoded twice: once as the url parameter of the redirect path,
        // then again as the redirect value, so a colon in the target becomes %3A and then %253A.
        assertEquals("https://id.vendor.example/mobile-sso?sso_code=" + code
                        + "&redirect=%2Fredirect%3Furl%3Dhttps%253A%252F%252Fshop.example%252Foffer",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("", GameUtils.getSsoCode(activity));
    }

    @Test
    public void deleteAccountTellsTheGameTrueAfterADeletionAndFalseAfterARefusal() {
        loginAlice();
        TplGameSdkSupport.deleteAccountGameSDK();
        Host.idle();
        Host.type("Nhập mật khẩu", "wrong-pass");
        Host.tap("Xóa tài khoản");
        // The wrong password must reach the game as false before the right one is tried, so the
        // list order shows which answer came from which attempt.
        assertTrue(Host.waitUntil(() -> GameNative.deleteResults.size() == 1));
        Host.type("Nhập mật khẩu", "alice-pass");
        Host.tap("Xóa tài khoản");
        assertTrue(Host.waitUntil(() -> GameNative.deleteResults.size() == 2));
        assertEquals(Arrays.asList(false, true), GameNative.deleteResults);
        assertTrue(Host.waitUntil(() -> !GameSDK.isUserLoggedIn()));
    }

    @Test
    public void analyticsEventsReachTheirServicesWithTheirParameters() {
        // The semicolon-separated string becomes a map of its pairs; the expected log text lists
        // them in key order, not input order.
        AppsFlyerLog.afLogAppEvent("level_up", "level=5;vip=true;name=abc");
        assertEquals("logEvent level_up {level=5, name=abc, vip=true}",
                ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg);
        // These two loggers build their own map: strParam, intParam1 and intParam2 from the
        // arguments, the event name itself with value 1, and a ver entry.
        FacebookLog.fbLogAppEvent("purchase", "gem_100", 100, 1);
        assertEquals("logEvent purchase {intParam1=100, intParam2=1, purchase=1, strParam=gem_100, ver=1.2.2(1)}",
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        FirebaseLog.logAppEvent("tutorial_done", "step_3", 3, 0);
        assertEquals("logEvent tutorial_done {intParam1=3, intParam2=0, strParam=step_3, tutorial_done=1, ver=1.2.2(1)}",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void stringToMapTypesValuesAndDropsMalformedPairs() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("lvl", 5);
        expected.put("vip", true);
        expected.put("name", "abc");
        expected.put("big", "9999999999");
        expected.put("k", "second");
        // Worked through the input: 5 becomes an Integer and TRUE a Boolean, 9999999999 stays a
        // String because it does not fit an int, a=b=c and the bare x are dropped, and of the two
        // k pairs the later one wins.
        assertEquals(expected, AppsFlyerLog.stringToMap("lvl=5;vip=TRUE;name=abc;big=9999999999;a=b=c;x;k=first;k=second"));
        assertTrue(AppsFlyerLog.stringToMap("").isEmpty());
    }

    @Test
    public void updateCheckAndDownloadFolder() {
        // For 639 the call returns the same folder string as getDownloadFolder, for 638 it returns
        // null, so the boundary lies between the two.
        assertEquals("/", SupportUpdateApk.checkForUpdate(639));
        assertNull(SupportUpdateApk.checkForUpdate(638));
        assertEquals("/", SupportUpdateApk.getDownloadFolder());
    }

    @Test
    public void installStartsWithAProviderUriAndRefusesAnUncoveredPath() {
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        // A file under external storage lies in a path the file provider covers, so the install
        // intent carries a content URI with the provider authority, the APK MIME type and a read
        // grant.
        assertTrue(SupportUpdateApk.startInstallUpdate(apk.getPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.lib.tplsdk.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/update.apk"));
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A file in the app's private files directory is not covered, so the call returns false
        // and no activity is started.
        assertFalse(SupportUpdateApk.startInstallUpdate(new File(activity.getFilesDir(), "update.apk").getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
