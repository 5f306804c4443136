package com.lib.tplsdk.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension class cho TPLGameSDK
 * Được sử dụng để khởi tạo và quản lý context của extension
 */
public class TPLGameSDKExtension implements FREExtension {
    
    private static final String TAG = "TPLGameSDKExtension";
    
    private TPLGameSDKContext context;
    
    @Override
    public void initialize() {
        Log.d(TAG, "TPLGameSDK Extension initialized");
    }
    
    @Override
    public void dispose() {
        Log.d(TAG, "TPLGameSDK Extension disposed");
    }
    
    @Override
    public FREContext createContext(String contextType) {
        // Each call replaces this field, so it holds only the most recently created context;
        // earlier contexts are no longer referenced here.
        context = new TPLGameSDKContext();
        return context;
    }
}
