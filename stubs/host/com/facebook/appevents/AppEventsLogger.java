// Stand-in for Facebook App Events (an analytics service): logs each event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i("AppEventsLogger", "logEvent " + eventName + " " + values);
    }
}
