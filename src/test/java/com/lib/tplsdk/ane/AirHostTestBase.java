/*
 * Acts as the AIR runtime for a test. It builds the extension's context, hands it an Activity,
 * records every status event the SDK dispatches and calls extension functions by name. Setup order
 * matters: the backend starts and the SDK statics are reset before the Activity and context exist,
 * so no dialog from an earlier test survives. Subclasses call a function, then await the event
 * that carries its asynchronous result. Each await consumes the event it matched, while codes
 * shows what is still pending.
 */
package com.lib.tplsdk.ane;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lib.tplsdk.screen.oauth.LoadingView;
import com.lib.tplsdk.utils.GameSDK;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import standin.backend.BackendStandIn;

/** Plays the AIR runtime for a test: a fresh backend, an Activity, the extension's context and its events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AirHostTestBase {
    protected BackendStandIn backend;
    protected Activity activity;
    protected TPLGameSDKContext context;
    /**
     * Each entry is {code, level} in arrival order; await removes the first match, so one event
     * satisfies one await.
     */
    protected final List<String[]> events = new ArrayList<>();
    private Map<String, FREFunction> functions;

    @Before
    public void startHost() throws Exception {
        backend = BackendStandIn.start();
        resetSdkStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = (TPLGameSDKContext) new TPLGameSDKExtension().createContext("");
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> events.add(new String[]{code, level}));
        functions = context.getFunctions();
    }

    /** The SDK's statics outlive a test, while each test is a new app process for the SDK. */
    public static void resetSdkStatics() throws Exception {
        // The loading dialog singleton and GameSDK's reference to it are set to null by
        // reflection, so the next show builds a dialog on the new Activity.
        for (Field field : new Field[]{LoadingView.class.getDeclaredField("instance"),
                GameSDK.class.getDeclaredField("loadingView")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Setter tests change these flags, which would otherwise carry into the next test; the
        // values set here are the ones every test starts from.
        GameSDK.keepLoginSession = true;
        GameSDK.loginCancelOutside = false;
        GameSDK.showLinkAccountButton = true;
        GameSDK.showPlayNowButton = true;
        GameSDK.showRegisterButton = true;
    }

    protected FREObject call(String name, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // Booleans and Integers keep their type and anything else is cast to String; a
                // failed cast or an FREObject error becomes an AssertionError.
                objects[i] = arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                        : arg instanceof Integer ? FREObject.newObject((Integer) arg) : FREObject.newObject((String) arg);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        FREObject result = functions.get(name).call(context, objects);
        // Idling runs the UI work the call posted, so dialogs are in place when call returns.
        Host.idle();
        return result;
    }

    /** Waits for the status event and returns its level. */
    protected String await(String code) {
        // On timeout the failure message lists every recorded event as code=level, showing what
        // arrived instead.
        if (!Host.waitUntil(() -> indexOf(code) >= 0)) {
            StringBuilder got = new StringBuilder();
            for (String[] event : events) got.append(' ').append(event[0]).append('=').append(event[1]);
            fail("no " + code + " event; got" + got);
        }
        return events.remove(indexOf(code))[1];
    }

    protected List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (String[] event : events) codes.add(event[0]);
        return codes;
    }

    private int indexOf(String code) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i)[0].equals(code)) return i;
        }
        return -1;
    }

    protected void initSdk() {
        // initSDK answers true at once; success or failure arrives later as a status event.
        assertTrue(call("initSDK", "123").getAsBool());
        await("initSuccess");
    }

    /** Logs an existing account in through the login screen; returns the loginSuccess text. */
    protected String login(String username, String password) {
        backend.addAccount(username, password);
        call("showLogin");
        Host.type("Nhập tên đăng nhập", username);
        Host.type("Nhập mật khẩu", password);
        Host.tap("Đăng nhập");
        return await("loginSuccess");
    }

    protected String quickPlay() {
        call("showLogin");
        Host.tap("Chơi ngay");
        return await("loginSuccess");
    }
}
