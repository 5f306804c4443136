// The start of the AIR native extension: this example plays the Adobe AIR runtime's part under
// Robolectric (the Android host here) against the backend stand-in. It loads the extension, hands
// the context an Activity, calls functions by name as ActionScript would, and prints every return
// value and status event. The user's part is one tap on the login screen's quick-play button.
package example;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lib.tplsdk.ane.TPLGameSDKExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    private final List<String> events = new ArrayList<>();
    private Map<String, FREFunction> functions;
    private FREContext context;

    @Test
    public void run() throws Exception {
        BackendStandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TPLGameSDKExtension extension = new TPLGameSDKExtension();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> {
            System.out.println("  event " + code + " \"" + level + "\"");
            events.add(code);
        });
        functions = context.getFunctions();

        call("initSDK", FREObject.newObject("123"));
        waitFor("initSuccess");
        call("isUserLoggedIn");
        call("showLogin");
        Host.idle();
        System.out.println("  (the player taps \"Chơi ngay\")");
        Host.tap("Chơi ngay");
        waitFor("loginSuccess");
        call("isUserLoggedIn");
        call("getUserId");
        call("getUserName");
        call("isGuest");
        call("getDeviceId");
        call("getSsoCode");
        waitFor("getSsoCodeSuccess");
        call("getSsoCode");
        waitFor("getSsoCodeSuccess");
        call("payment", FREObject.newObject("gem_100"), FREObject.newObject("item-1"));
        waitFor("paymentError");
        call("logout");
        waitFor("logout");
        call("isUserLoggedIn");
        extension.dispose();
    }

    private void call(String name, FREObject... args) {
        FREObject result = functions.get(name).call(context, args);
        System.out.println(name + "(" + join(args) + ") -> " + result);
    }

    private static String join(FREObject[] args) {
        StringBuilder text = new StringBuilder();
        for (FREObject arg : args) {
            text.append(text.length() > 0 ? ", " : "").append('"').append(arg).append('"');
        }
        return text.toString();
    }

    private void waitFor(String event) {
        Host.waitUntil(() -> events.contains(event));
        events.remove(event);
    }
}
