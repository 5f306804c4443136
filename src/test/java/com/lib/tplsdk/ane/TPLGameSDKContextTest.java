/*
 * Exercises the functions the AIR runtime calls by name, one test per job. A test calls a
 * function, drives the SDK's dialogs with Host, and awaits the status event that carries the
 * result. Most tests first run initSdk and log in through the real form, then check side effects:
 * toasts, which dialog is showing, the URL a WebView loaded, and values in GameUtils storage.
 * fillRegisterForm is also used by other tests in the package.
 */
package com.lib.tplsdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.tplsdk.screen.oauth.DialogWelcome;
import com.lib.tplsdk.screen.oauth.LoadingView;
import com.lib.tplsdk.utils.GameConstant;
import com.lib.tplsdk.utils.GameSDK;
import com.lib.tplsdk.utils.GameUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import example.Host;
import standin.backend.BackendStandIn;

/** One test for each job the AIR runtime calls by name. */
public class TPLGameSDKContextTest extends AirHostTestBase {

    @Test
    public void initSdkReportsSuccessAndRefusesADottedVersion() {
        initSdk();
        // The call still returns true for a dotted value; the refusal arrives as an initError
        // whose level mentions digits-only.
        assertTrue(call("initSDK", "1.2.3").getAsBool());
        assertTrue(await("initError").contains("digits-only"));
    }

    @Test
    public void passwordLoginSendsUserIdAndNameAndAWrongPasswordSendsNothing() {
        initSdk();
        backend.addAccount("bob", "right-pass");
        call("showLogin");
        Host.type("Nhập tên đăng nhập", "bob");
        Host.type("Nhập mật khẩu", "wrong-pass");
        Host.tap("Đăng nhập");
        // A wrong password is reported only as a toast; the wait is unasserted, and the next lines
        // check the toast and that no loginSuccess was sent.
        Host.waitUntil(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sai tên đăng nhập hoặc mật khẩu", ShadowToast.getTextOfLatestToast());
        assertFalse(codes().contains("loginSuccess"));

        String user = login("alice", "alice-pass");
        // The level is a comma-separated key:value list: userId digits, userName alice, an
        // accessToken starting access-, and expiresAt digits.
        assertTrue(user, user.matches("userId:\\d+,userName:alice,accessToken:access-.+,expiresAt:\\d+"));
        assertFalse(GameSDK.mDialogLogin.isShowing());
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
        // After the event the form is closed and a toast is shown, while the welcome dialog may
        // only appear later, hence the wait.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogWelcome
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void quickPlayLogsInAGuest() {
        initSdk();
        assertTrue(quickPlay().contains("userName:guest_"));
        // A quick-play user gets a guest_ name and counts as a guest.
        assertTrue(call("isGuest").getAsBool());
    }

    @Test
    public void loginScreenLinksOpenForgotPasswordSupportAndRegister() {
        initSdk();
        call("showLogin");
        // The login screen shows the SDK version label, two of its links load their URLs into a
        // WebView, and the register link swaps the login dialog for the register dialog.
        assertTrue(Host.find(GameConstant.SDK_VERSION_DISPLAY).isShown());
        Host.tap("Quên mật khẩu?");
        assertEquals(GameConstant.forgotPass_url, loadedUrl());
        Host.tap("Hỗ trợ");
        assertEquals(GameSDK.getSupportBaseUrl(), loadedUrl());
        Host.tap("Đăng ký miễn phí");
        assertFalse(GameSDK.mDialogLogin.isShowing());
        assertTrue(GameSDK.mDialogRegister.isShowing());
    }

    @Test
    public void storedSessionLogsInWithoutTheForm() {
        initSdk();
        login("alice", "alice-pass");
        // Resetting the record of shown dialogs means the check below sees only what the second
        // showLogin shows; that call logs in from the stored session without the form.
        ShadowDialog.reset();
        call("showLogin");
        assertTrue(await("loginSuccess").contains("userName:alice"));
        assertFalse(ShadowDialog.getShownDialogs().contains(GameSDK.mDialogLogin));
    }

    @Test
    public void registerCreatesAnAccountAndRefusesATakenName() {
        initSdk();
        backend.addAccount("taken", "whatever1");
        call("showRegister");
        int inputType = ((EditText) Host.find("Nhập tên đăng nhập")).getInputType();
        // Only the class bits are compared, so the username field may carry variation flags but
        // must be plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, inputType & InputType.TYPE_MASK_CLASS);
        fillRegisterForm("taken");
        Host.tap("Đăng ký");
        // A taken name is reported as an error on the username field, not as a toast or an event.
        Host.waitUntil(() -> ((EditText) Host.find("Nhập tên đăng nhập")).getError() != null);
        assertEquals("Tên đăng nhập đã tồn tại", ((EditText) Host.find("Nhập tên đăng nhập")).getError().toString());

        fillRegisterForm("newbie");
        Host.tap("Đăng ký");
        assertTrue(await("loginSuccess").contains("userName:newbie"));
        // the registration answer is logged with its tokens hidden
        String accessToken = GameUtils.getAccessToken(activity), refreshToken = GameUtils.getRefreshToken(activity);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DialogRegister")) {
            assertFalse(item.msg.contains(accessToken) || item.msg.contains(refreshToken));
        }
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogWelcome);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills every register field except the username with values the backend accepts; the date
     * field takes year-month-day.
     */
    static void fillRegisterForm(String username) {
        Host.type("Nhập họ tên", "Nguyễn Văn A");
        Host.type("Nhập tên đăng nhập", username);
        Host.type("Nhập mật khẩu", "Str0ng-pass");
        Host.type("Nhập lại mật khẩu", "Str0ng-pass");
        Host.type("yyyy-mm-dd", "2000-01-15");
        Host.type("Nhập số điện thoại", "0912345678");
    }

    @Test
    public void logoutSendsTheEventAndClearsTheSession() {
        initSdk();
        login("alice", "alice-pass");
        // logout returns true at once and later sends a logout event with level true. Afterwards
        // the session getters answer empty strings and the login form opens with both fields
        // empty.
        assertTrue(call("logout").getAsBool());
        assertEquals("true", await("logout"));
        assertFalse(call("isUserLoggedIn").getAsBool());
        assertEquals("", call("getAccessToken").getAsString());
        assertEquals("", call("getTPLAccessToken").getAsString());
        call("showLogin");
        assertEquals("", ((EditText) Host.find("Nhập tên đăng nhập")).getText().toString());
        assertEquals("", ((EditText) Host.find("Nhập mật khẩu")).getText().toString());
    }

    @Test
    public void sessionGettersReadTheStoredSession() {
        initSdk();
        assertFalse(call("isUserLoggedIn").getAsBool());
        String user = login("alice", "alice-pass");
        // The userId at the start of the login string matches getUserId, and its accessToken
        // matches the stored one.
        assertTrue(user.startsWith("userId:" + call("getUserId").getAsInt() + ","));
        assertEquals("alice", call("getUserName").getAsString());
        assertEquals(GameUtils.getAccessToken(activity), call("getAccessToken").getAsString());
        assertTrue(user.contains("accessToken:" + call("getAccessToken").getAsString()));
        assertTrue(call("getTPLAccessToken").getAsString().startsWith("tpl-"));
        assertEquals(GameUtils.getSavedDeviceID(activity), call("getDeviceId").getAsString());
        assertFalse(call("getDeviceId").getAsString().isEmpty());
        assertFalse(call("isGuest").getAsBool());
        assertTrue(call("isUserLoggedIn").getAsBool());
    }

    @Test
    public void ssoCodeIsUsedOnceThenRefreshedAndNeedsASession() {
        initSdk();
        call("getSsoCode");
        // Before any login, getSsoCode reports an error event instead of a code.
        assertEquals("Phiên đăng nhập đã hết hạn", await("getSsoCodeError"));

        login("alice", "alice-pass");
        // Login caches a code, and the first call returns it; the second call gets a different one
        // with the sso- prefix, so the cached code serves once.
        String cached = GameUtils.getSsoCode(activity);
        call("getSsoCode");
        assertEquals(cached, await("getSsoCodeSuccess"));
        call("getSsoCode");
        String refreshed = await("getSsoCodeSuccess");
        assertTrue(refreshed.startsWith("sso-"));
        assertNotEquals(cached, refreshed);
    }

    @Test
    public void sessionAndCancelSettersTakeEffectOnTheLoginScreen() {
        initSdk();
        login("alice", "alice-pass");
        // Both setters return true at once. With session keeping off the form shows even though a
        // session is stored, and the dialog now cancels on an outside touch.
        assertTrue(call("setKeepLoginSession", false).getAsBool());
        assertTrue(call("setLoginCancelOutside", true).getAsBool());
        call("showLogin");
        assertTrue(GameSDK.mDialogLogin.isShowing());
        assertFalse(codes().contains("loginSuccess"));
        assertTrue(shadowOf(GameSDK.mDialogLogin).isCancelableOnTouchOutside());
    }

    @Test
    public void buttonSettersHideTheirButtons() {
        initSdk();
        assertTrue(call("setShowPlayNowButton", false).getAsBool());
        assertTrue(call("setShowRegisterButton", false).getAsBool());
        call("showLogin");
        assertFalse(Host.find("Chơi ngay").isShown());
        assertFalse(Host.find("Đăng ký miễn phí").isShown());

        // Marking the stored user as a guest makes the welcome dialog offer the link button, which
        // the setter then hides.
        GameUtils.saveIsGuest(activity, true);
        call("showWelcome", "guest");
        assertNotNull(findIn(ShadowDialog.getLatestDialog(), "Liên kết"));
        assertTrue(call("setShowLinkAccountButton", false).getAsBool());
        call("showWelcome", "guest");
        assertNull(findIn(ShadowDialog.getLatestDialog(), "Liên kết"));
    }

    /**
     * Searches the dialog's whole view tree for views whose text matches and returns the first
     * one, or null.
     */
    private static View findIn(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void setGameVersionTakesDigitsOnly() {
        assertTrue(call("setGameVersion", "456").getAsBool());
        // The dotted value returns false and leaves the earlier digits-only value in place.
        assertFalse(call("setGameVersion", "4.5.6").getAsBool());
        assertEquals("456", GameConstant.game_version);
    }

    @Test
    public void loadingShowsAndHides() {
        initSdk();
        // The loading dialog shows the given message and closes when hideLoading is called.
        assertTrue(call("showLoading", "Đang tải dữ liệu").getAsBool());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingView);
        assertTrue(loading.isShowing());
        assertNotNull(findIn(loading, "Đang tải dữ liệu"));
        assertTrue(call("hideLoading").getAsBool());
        assertFalse(loading.isShowing());
    }

    @Test
    public void traceLogWritesTheMessage() {
        assertTrue(call("traceLog", "hello from AS3").getAsBool());
        assertEquals("hello from AS3", ShadowLog.getLogsForTag("TPLSDK-AIR").get(0).msg);
    }

    @Test
    public void webViewsOpenTheUrlOrGoThroughMobileSso() throws Exception {
        initSdk();
        call("showWebView", "https://example.org/page");
        // A plain URL is loaded unchanged, with no SSO step and no login needed.
        assertEquals("https://example.org/page", loadedUrl());

        login("alice", "alice-pass");
        String code = GameUtils.getSsoCode(activity);
        call("showWebViewPayment");
        Host.waitUntil(() -> loadedUrl().contains("mobile-sso"));
        // Payment, support and ID pages open through mobile-sso, with the code and the target
        // encoded twice in the redirect parameter; decoding twice recovers the redirect path.
        assertEquals("https://id.vendor.example/mobile-sso?sso_code=" + code + "&redirect="
                + "%2Fredirect%3Furl%3Dhttps%253A%252F%252Fpay.vendor.example%253Fgame_id%253Ddemo_game", loadedUrl());
        call("showWebViewSupport");
        Host.waitUntil(() -> loadedUrl().contains("support"));
        assertTrue(URLDecoder.decode(URLDecoder.decode(loadedUrl(), "UTF-8"), "UTF-8")
                .endsWith("/redirect?url=https://support.vendor.example"));
        // The SSO pages used up the code read after login, so the stored code has since changed.
        assertNotEquals(code, GameUtils.getSsoCode(activity));
        call("showWebViewID");
        Host.waitUntil(() -> loadedUrl().endsWith("id.vendor.example"));
        assertTrue(loadedUrl().startsWith("https://id.vendor.example/mobile-sso?sso_code=sso-"));
        assertTrue(URLDecoder.decode(URLDecoder.decode(loadedUrl(), "UTF-8"), "UTF-8")
                .endsWith("/redirect?url=https://id.vendor.example"));
    }

    /**
     * Returns the last URL loaded into the visible WebView, an empty string when none is found,
     * and the text null when nothing was loaded yet.
     */
    private String loadedUrl() {
        WebView webView = (WebView) Host.find(null);
        return webView == null ? "" : String.valueOf(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void showWelcomeGreetsTheStoredUser() {
        initSdk();
        login("alice", "alice-pass");
        call("showWelcome");
        TextView greeting = (TextView) findIn(ShadowDialog.getLatestDialog(), "alice");
        // The greeting view is found by the user name, and its full text must be the greeting
        // prefix followed by alice.
        assertEquals("Xin chào: alice", greeting.getText().toString());
    }

    @Test
    public void deleteAccountNeedsTheRightPassword() {
        initSdk();
        login("alice", "alice-pass");
        call("deleteAccount", true);
        Host.type("Nhập mật khẩu", "wrong-pass");
        Host.tap("Xóa tài khoản");
        // A wrong password leaves the form open after the error event, so the right password can
        // be typed into the same form.
        assertEquals("Mật khẩu không đúng", await("deleteAccountError"));

        Host.type("Nhập mật khẩu", "alice-pass");
        Host.tap("Xóa tài khoản");
        // A successful deletion sends deleteAccountSuccess and a logout event, and ends the
        // session.
        await("deleteAccountSuccess");
        await("logout");
        assertFalse(call("isUserLoggedIn").getAsBool());
    }

    /**
     * Logs in a guest by quick play, links it with the given mode and waits for
     * linkAccountSuccess; the tests below pair mode 2 with keeping the guest, 1 with auto login
     * and 0 with logout.
     */
    private void linkGuest(int mode, String username) {
        initSdk();
        quickPlay();
        assertTrue(call("linkAccount", mode).getAsBool());
        Host.type("Nhập tên đăng nhập mới", username);
        Host.type("Nhập mật khẩu", "linked-pass");
        Host.type("Nhập lại mật khẩu", "linked-pass");
        Host.tap("Liên kết ngay");
        await("linkAccountSuccess");
    }

    @Test
    public void linkAccountNoneKeepsTheGuestSession() {
        linkGuest(2, "linked_none");
        assertTrue(call("isUserLoggedIn").getAsBool());
        // quickPlay's own loginSuccess was already consumed by await, so any loginSuccess left
        // here would have come from the link.
        assertFalse(codes().contains("loginSuccess"));
    }

    @Test
    public void linkAccountAutoLoginLogsInTheNewAccount() {
        linkGuest(1, "linked_auto");
        // Auto login sends a fresh loginSuccess for the linked name, and the user is no longer a
        // guest.
        assertTrue(await("loginSuccess").contains("userName:linked_auto"));
        assertFalse(call("isGuest").getAsBool());
    }

    @Test
    public void linkAccountLogoutEndsTheSession() {
        linkGuest(0, "linked_out");
        await("logout");
        assertFalse(call("isUserLoggedIn").getAsBool());
    }

    @Test
    public void linkAccountRefusesANamedAccount() {
        initSdk();
        login("alice", "alice-pass");
        call("linkAccount", 1);
        // An account that is not a guest cannot be linked; the refusal comes as a linkAccountError
        // level.
        assertEquals("User is not guest", await("linkAccountError"));
    }

    @Test
    public void paymentIsUnpaidUnlessTheBillingStandInIsPaid() {
        initSdk();
        login("alice", "alice-pass");
        // The call returns true at once; the default backend reports the order as unpaid through a
        // paymentError event.
        assertTrue(call("payment", "gem_100", "item-1", "Hero").getAsBool());
        assertEquals("Giao dịch chưa được thanh toán", await("paymentError"));

        // the test's own paid billing: it answers with the order that the SDK sent
        BackendStandIn.start(new BackendStandIn() {
            @Override
            protected JSONObject payment(JSONObject body) throws JSONException {
                // Echoes the product code into the transaction id, so gem_100 becomes T-gem_100
                // and the success level reads OK (Transaction ID: T-gem_100).
                JSONObject data = new JSONObject().put("transaction_id", "T-" + body.getString("product_code"));
                return new JSONObject().put("status", true).put("code", "SUCCESS").put("message", "OK").put("data", data);
            }
        });
        call("payment", "gem_100", "item-1", "Hero");
        assertEquals("OK (Transaction ID: T-gem_100)", await("paymentSuccess"));
    }
}
