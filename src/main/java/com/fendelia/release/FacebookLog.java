/*
 * Logs game events to Facebook App Events, setting up Audience Network and an event logger on the
 * first call. Every event carries the caller's string and two long values, the app version, and a
 * key named after the event set to 1.
 */
package com.fendelia.release;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FacebookLog {
    private static AudienceNetworkAds mFacebookAudienceNetworkAds;
    private static AppEventsLogger logger;
    private static String mVersionCode;
    private static boolean mOnetimeInitilize = true;
    private static Context _context = Cocos2dxActivity.getContext();
    public static void fbLogAppEvent(String event, String strParam, long intParam1, long intParam2) {
        Log.d("fbLogAppEvent", "initialize FacebookApp");

        // The flag is cleared before setup runs, so setup is tried only once. If the package
        // lookup below fails, the method returns with the logger still null, and every later call
        // logs nothing.
        if (mOnetimeInitilize)
        {
            if (mFacebookAudienceNetworkAds == null)
            {
                mOnetimeInitilize = false;
                AudienceNetworkAds.initialize(_context);
                {
                    Log.d("logAppEvent", "initialize FacebookApp");
                    try {
                        PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                        // Combines version name and code: versionName "1.2.3" with versionCode 45
                        // gives "1.2.3(45)".
                        mVersionCode = pInfo.versionName + "(" +pInfo.versionCode + ")";
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d("logAppEvent", "Can not initialize FacebookApp");
                        e.printStackTrace();
                        return;
                    }
                    logger = AppEventsLogger.newLogger(_context);
                }
            }

        }
        if(logger != null) {
            Log.d("logAppEvent1", event);
            try {
                Bundle params = new Bundle();
                params.putString("strParam", strParam);
                params.putLong("intParam1", intParam1);
                params.putLong("intParam2", intParam2);
                params.putString("ver", mVersionCode);
                params.putInt(event, 1);
                // Any exception from building or sending the event is swallowed, so a failed log
                // never reaches the caller.
                logger.logEvent(event, params);
            } catch (Exception ex) {

            }
        }
    }
}
