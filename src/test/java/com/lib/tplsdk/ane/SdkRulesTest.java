/*
 * Covers the rules beneath the per-function tests through the same host: refreshing an expired
 * access token, what a refused refresh or a missing network does to the session, requests that
 * fail on the wire, activity recreation, config toggles, the dev environment switch and saved
 * accounts. Where the server must misbehave, a test starts a BackendStandIn subclass whose
 * dispatch answers some paths itself and passes the rest to the default. Session and settings are
 * set directly through GameUtils, and the login screen or a function call shows how the SDK
 * reacts.
 */
package com.lib.tplsdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.lib.tplsdk.inteface.IGameByAccessToken;
import com.lib.tplsdk.screen.oauth.DialogLogin;
import com.lib.tplsdk.screen.oauth.DialogUtils;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.Host;
import standin.backend.BackendStandIn;

/** The rules and error paths that the jobs rest on: token refresh, failed requests, config toggles, dev environment, saved accounts. */
public class SdkRulesTest extends AirHostTestBase {

    @Test
    public void expiredAccessTokenIsRefreshedAndTheLoginRetried() {
        initSdk();
        login("alice", "alice-pass");
        // Overwriting only the access token keeps a valid refresh token, so the next login has to
        // refresh and retry instead of failing.
        GameUtils.saveAccessToken(activity, "expired-token");
        call("showLogin");
        assertTrue(await("loginSuccess").contains("userName:alice"));
        assertTrue(GameUtils.getAccessToken(activity).startsWith("access-"));
        // the session it leaves behind can refresh again
        GameUtils.clearSsoCode(activity);
        call("getSsoCode");
        assertTrue(await("getSsoCodeSuccess").startsWith("sso-"));
    }

    @Test
    public void refusedRefreshClearsTheSessionAndShowsTheForm() {
        initSdk();
        login("alice", "alice-pass");
        GameUtils.saveAccessToken(activity, "expired-token");
        // With both tokens rejected the refresh cannot succeed: the access token is dropped, the
        // same toast as a missing session appears, and the form shows without a loginSuccess
        // event.
        GameUtils.saveRefreshToken(activity, "revoked-token");
        call("showLogin");
        // The wait's result is ignored; the assertion on the next line is what fails the test.
        Host.waitUntil(() -> GameSDK.mDialogLogin.isShowing());
        assertTrue(GameSDK.mDialogLogin.isShowing());
        assertEquals("", GameUtils.getAccessToken(activity));
        assertEquals("Phiên đăng nhập đã hết hạn", ShadowToast.getTextOfLatestToast());
        assertFalse(codes().contains("loginSuccess"));
    }

    @Test
    public void accessTokenLoginWithoutATokenOrANetworkFails() {
        initSdk();
        List<String> failures = new ArrayList<>();
        // Runs before any login, so no token is stored; the assertion right after the call, with
        // no idle or wait, expects the failure to be reported by the time the call returns.
        DialogUtils.callLoginByAccessToken(activity, new IGameByAccessToken() {
            @Override
            public void onLoginSuccessful(String responseBody) {
                failures.add("success");
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                failures.add(errorMessage);
            }
        });
        assertEquals(Collections.singletonList("Phiên đăng nhập đã hết hạn"), failures);

        // offline, the stored session can't be checked, so the form shows
        login("alice", "alice-pass");
        // The network goes inactive after a real login, so a session exists but cannot be checked.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        call("showLogin");
        Host.waitUntil(() -> GameSDK.mDialogLogin.isShowing());
        assertTrue(GameSDK.mDialogLogin.isShowing());
    }

    @Test
    public void failedRequestsStillEndRegisterLinkDeleteAndLogout() {
        // the connection drops after these requests; the register answer breaks off in its gzip header
        BackendStandIn.start(new BackendStandIn() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                String path = String.valueOf(request.getPath());
                if (path.startsWith("/oauth/v1/sdk/register?")) {
                    // A gzip header over a plain body makes the client fail while decoding, after
                    // the server has answered.
                    return new MockResponse().addHeader("Content-Encoding", "gzip").setBody("x");
                }
                if (path.matches("/oauth/v1/sdk/(link-account|delete-account|logout)\\?.*")) {
                    // The server reads the request, then closes the socket without a response.
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                return super.dispatch(request);
            }
        });
        initSdk();
        call("showRegister");
        TPLGameSDKContextTest.fillRegisterForm("newbie");
        Host.tap("Đăng ký");
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A broken register answer still ends in the generic failure toast instead of leaving the
        // form waiting.
        assertEquals("Yêu cầu thất bại, vui lòng thử lại", ShadowToast.getTextOfLatestToast());

        quickPlay();
        call("linkAccount", 1);
        Host.type("Nhập tên đăng nhập mới", "linked");
        Host.type("Nhập mật khẩu", "linked-pass");
        Host.type("Nhập lại mật khẩu", "linked-pass");
        Host.tap("Liên kết ngay");
        await("linkAccountError");

        call("deleteAccount", true);
        Host.type("Nhập mật khẩu", "any-pass");
        Host.tap("Xóa tài khoản");
        await("deleteAccountError");

        call("logout");
        // Logout still reports true and clears the local session, even though its request got no
        // answer.
        assertEquals("true", await("logout"));
        assertFalse(call("isUserLoggedIn").getAsBool());
    }

    @Test
    public void aRecreatedActivityGetsItsOwnLoginAndLoadingScreens() {
        // the config can't be had, so only sdkInit itself lets go of the old screens
        BackendStandIn.start(new BackendStandIn() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                boolean config = String.valueOf(request.getPath()).startsWith("/oauth/v1/sdk/config?");
                return config ? new MockResponse().setResponseCode(500) : super.dispatch(request);
            }
        });
        initSdk();
        call("showLogin");
        call("showLoading");
        call("hideLoading");
        // The new Activity is attached to the same extension context, as when the host recreates
        // it.
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setActivity(activity);
        initSdk();
        call("showLogin");
        // A dialog's context wraps the Activity it was built on, so unwrapping it shows the login
        // dialog was rebuilt for the new Activity.
        assertSame(activity, ((ContextWrapper) GameSDK.mDialogLogin.getContext()).getBaseContext());
        call("showLoading");
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void configTogglesDecideTheScreens() throws Exception {
        // These JSON objects feed the config the backend serves: false switches a login button off
        // or removes a register field.
        backend.features.put("quickplay_enabled", false).put("register_enabled", false);
        backend.fields.put("phone_enabled", false).put("full_name_enabled", false).put("email_enabled", true);
        initSdk();
        call("showLogin");
        assertFalse(Host.find("Chơi ngay").isShown());
        assertFalse(Host.find("Đăng ký miễn phí").isShown());
        call("showRegister");
        // A disabled field is absent from the register form, so find returns null, unlike the
        // login buttons above, which exist but are hidden.
        assertNull(Host.find("Nhập số điện thoại"));
        assertNull(Host.find("Nhập họ tên"));
        assertTrue(Host.find("Nhập email").isShown());
    }

    @Test
    public void devEnvironmentSwitchMovesTheApiAndReopensLogin() throws Exception {
        initSdk();
        call("showLogin");
        // The dev switch stays hidden until the backend marks its environment as dev.
        assertFalse(Host.find("Môi trường dev").isShown());

        backend.environment = new JSONObject().put("url", "https://dev.example/").put("is_dev", true)
                .put("sso_url", "https://sso.dev.example");
        events.clear();
        initSdk();
        // initSdk alone does not move the API; the base URL changes only once the switch is
        // tapped.
        assertEquals("https://api.example", GameConstant.apiBaseUrl);
        call("showLogin");
        DialogLogin before = GameSDK.mDialogLogin;
        Host.tap("Môi trường dev");
        // Tapping the switch replaces the login dialog, so the wait is for a new non-null
        // instance.
        Host.waitUntil(() -> GameSDK.mDialogLogin != before && GameSDK.mDialogLogin != null);
        assertTrue(GameUtils.isDevEnvChecked(activity));
        // The environment url loses its trailing slash when it becomes the API base.
        assertEquals("https://dev.example", GameConstant.apiBaseUrl);
        assertEquals("https://sso.dev.example", GameSDK.getSsoBaseUrl());
        assertNotSame(before, GameSDK.mDialogLogin);
        assertTrue(GameSDK.mDialogLogin.isShowing());
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeRemoved() {
        initSdk();
        call("showLogin");
        Host.tap("Lưu tài khoản");
        // The tap turns multi-account saving on, so the following login stores alice.
        assertTrue(GameUtils.isMultiAccountEnabled(activity));
        login("alice", "alice-pass");
        assertEquals("alice", GameUtils.loadSavedAccounts(activity).get(0)[0]);

        // With session keeping off, showLogin shows the form instead of reusing the stored
        // session, so the picker can be tried on empty fields.
        call("setKeepLoginSession", false);
        call("showLogin");
        Host.type("Nhập tên đăng nhập", "");
        Host.type("Nhập mật khẩu", "");
        Host.tap("Chọn tài khoản đã lưu");
        Host.tap("alice");
        assertEquals("alice", ((EditText) Host.find("Nhập tên đăng nhập")).getText().toString());
        assertEquals("alice-pass", ((EditText) Host.find("Nhập mật khẩu")).getText().toString());

        Host.tap("Chọn tài khoản đã lưu");
        // Tapping that control in the picker removes the saved entry, leaving the list empty.
        Host.tap("Đóng");
        assertTrue(GameUtils.loadSavedAccounts(activity).isEmpty());
    }

    @Test
    public void turningSavingOffKeepsOnlyTheTypedAccount() {
        // Saving starts on, with two accounts stored before initSdk.
        GameUtils.setMultiAccountEnabled(activity, true);
        GameUtils.saveMultiAccount(activity, "alice", "alice-pass");
        GameUtils.saveMultiAccount(activity, "bob", "bob-pass");
        initSdk();
        call("showLogin");
        Host.type("Nhập tên đăng nhập", "bob");
        // Turning saving off while bob is typed keeps bob's entry and removes the other.
        Host.tap("Lưu tài khoản");
        List<String[]> accounts = GameUtils.loadSavedAccounts(activity);
        assertEquals(1, accounts.size());
        assertEquals("bob", accounts.get(0)[0]);
        assertFalse(GameUtils.isMultiAccountEnabled(activity));
    }
}
