/*
 * Logs game events to Firebase Analytics, initializing the Firebase app and fetching the analytics
 * instance on the first call. It then sends each event with a bundle of the caller's string, two
 * long values, the app version and a key named after the event set to 1.
 */
package com.fendelia.release;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseLog {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static String mVersionCode;
    private static boolean mOnetimeInitilize = true;
    private static Context _context = Cocos2dxActivity.getContext();
    public static void logAppEvent(String event, String strParam, long intParam1, long intParam2) {
        if (mOnetimeInitilize)
        {
            if (mFirebaseAnalytics == null)
            {
                // Cleared before setup, so initialization is attempted once. A failed package
                // lookup returns early and leaves the analytics instance null, which makes every
                // later call a no-op.
                mOnetimeInitilize = false;
                FirebaseApp.initializeApp(_context);
                {
                    Log.d("logAppEvent", "initialize FirebaseApp");
                    try {
                        PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                        mVersionCode = pInfo.versionName + "(" +pInfo.versionCode + ")";
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d("logAppEvent", "Can not initialize FirebaseApp");
                        e.printStackTrace();
                        return;
                    }
                    // Fetched only after the version string is set, so a non-null instance always
                    // has a version to attach.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(_context);
                }
            }

        }
        if(mFirebaseAnalytics != null) {
            Log.d("logAppEvent1", event);
            try {
                Bundle params = new Bundle();
                params.putString("strParam", strParam);
                params.putLong("intParam1", intParam1);
                params.putLong("intParam2", intParam2);
                params.putString("ver", mVersionCode);
                params.putInt(event, 1);
                // Exceptions while building or sending the event are caught and ignored.
                mFirebaseAnalytics.logEvent(event, params);
            } catch (Exception ex) {

            }
        }
    }
}
