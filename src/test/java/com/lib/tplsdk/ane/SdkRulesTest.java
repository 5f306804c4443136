package com.lib.tplsdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lib.tplsdk.screen.oauth.DialogLogin;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import example.Host;

/** The rules and error paths that the jobs rest on: token refresh, config toggles, dev environment, saved accounts. */
public class SdkRulesTest extends AirHostTestBase {

    @Test
    public void expiredAccessTokenIsRefreshedAndTheLoginRetried() {
        initSdk();
        login("alice", "alice-pass");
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
        GameUtils.saveRefreshToken(activity, "revoked-token");
        call("showLogin");
        Host.waitUntil(() -> GameSDK.mDialogLogin.isShowing());
        assertTrue(GameSDK.mDialogLogin.isShowing());
        assertEquals("", GameUtils.getAccessToken(activity));
        assertEquals("Phiên đăng nhập đã hết hạn", ShadowToast.getTextOfLatestToast());
        assertFalse(codes().contains("loginSuccess"));
    }

    @Test
    public void configTogglesDecideTheScreens() throws Exception {
        backend.features.put("quickplay_enabled", false).put("register_enabled", false);
        backend.fields.put("phone_enabled", false).put("full_name_enabled", false).put("email_enabled", true);
        initSdk();
        call("showLogin");
        assertFalse(Host.find("Chơi ngay").isShown());
        assertFalse(Host.find("Đăng ký miễn phí").isShown());
        call("showRegister");
        assertNull(Host.find("Nhập số điện thoại"));
        assertNull(Host.find("Nhập họ tên"));
        assertTrue(Host.find("Nhập email").isShown());
    }

    @Test
    public void devEnvironmentSwitchMovesTheApiAndReopensLogin() throws Exception {
        initSdk();
        call("showLogin");
        assertFalse(Host.find("Môi trường dev").isShown());

        backend.environment = new JSONObject().put("url", "https://dev.example/").put("is_dev", true)
                .put("sso_url", "https://sso.dev.example");
        events.clear();
        initSdk();
        assertEquals("https://api.example", GameConstant.apiBaseUrl);
        call("showLogin");
        DialogLogin before = GameSDK.mDialogLogin;
        Host.tap("Môi trường dev");
        Host.waitUntil(() -> GameSDK.mDialogLogin != before && GameSDK.mDialogLogin != null);
        assertTrue(GameUtils.isDevEnvChecked(activity));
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
        assertTrue(GameUtils.isMultiAccountEnabled(activity));
        login("alice", "alice-pass");
        assertEquals("alice", GameUtils.loadSavedAccounts(activity).get(0)[0]);

        call("setKeepLoginSession", false);
        call("showLogin");
        Host.type("Nhập tên đăng nhập", "");
        Host.type("Nhập mật khẩu", "");
        Host.tap("Chọn tài khoản đã lưu");
        Host.tap("alice");
        assertEquals("alice", ((EditText) Host.find("Nhập tên đăng nhập")).getText().toString());
        assertEquals("alice-pass", ((EditText) Host.find("Nhập mật khẩu")).getText().toString());

        Host.tap("Chọn tài khoản đã lưu");
        Host.tap("Đóng");
        assertTrue(GameUtils.loadSavedAccounts(activity).isEmpty());
    }

    @Test
    public void turningSavingOffKeepsOnlyTheTypedAccount() {
        GameUtils.setMultiAccountEnabled(activity, true);
        GameUtils.saveMultiAccount(activity, "alice", "alice-pass");
        GameUtils.saveMultiAccount(activity, "bob", "bob-pass");
        initSdk();
        call("showLogin");
        Host.type("Nhập tên đăng nhập", "bob");
        Host.tap("Lưu tài khoản");
        List<String[]> accounts = GameUtils.loadSavedAccounts(activity);
        assertEquals(1, accounts.size());
        assertEquals("bob", accounts.get(0)[0]);
        assertFalse(GameUtils.isMultiAccountEnabled(activity));
    }
}
