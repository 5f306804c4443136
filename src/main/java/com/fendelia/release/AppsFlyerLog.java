/*
 * Forwards a game event to AppsFlyer after turning a flat "key=value;key=value" parameter string
 * into a typed map, so each value arrives as a Boolean, an Integer or a String.
 */
package com.fendelia.release;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppsFlyerLog {
    private static String mVersionCode;
    private static boolean mOnetimeInitilize = true;

    /**
     * Captured once when the class is first loaded and reused for every event.
     */
    private static Context _context = Cocos2dxActivity.getContext();

    public static void afLogAppEvent(String event, String strParam) {
        Log.d("afLogAppEvent", "initialize AppsFlyer");
        Map<String, Object> params = stringToMap(strParam);
        Log.d("afLogAppEvent_param", strParam);
        AppsFlyerLib.getInstance().logEvent(_context, event, params);
    }

    /**
     * A pair that does not split into exactly two parts is dropped, so "a=b=c" and "a=" are
     * skipped. An empty input yields an empty map, and a repeated key keeps its last value.
     */
    public static Map<String, Object> stringToMap(String input) {
        Map<String, Object> map = new HashMap<>();
        String[] pairs = input.split(";");

        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String valueStr = keyValue[1];

                // Cố gắng phân tích giá trị kiểu boolean
                if (valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("false")) {
                    map.put(key, Boolean.parseBoolean(valueStr));
                } else {
                    // Cố gắng phân tích giá trị kiểu int, nếu không được thì giữ nguyên kiểu String
                    try {
                        // A value outside int range, such as "9999999999", fails here and is kept
                        // as a string; "level=5;vip=TRUE;name=bob" gives 5, true and "bob".
                        int value = Integer.parseInt(valueStr);
                        map.put(key, value);
                    } catch (NumberFormatException e) {
                        map.put(key, valueStr);
                    }
                }
            }
        }

        return map;
    }
}
