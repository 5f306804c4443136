// Stand-in for the Adobe AIR runtime's FREContext (the AIR runtime is the host of the extension).
// Only the members the extension calls, plus the two hooks through which the host hands in its
// Activity and receives the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    /** The host's side of dispatchStatusEventAsync. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }

    /** Host hook: the runtime's Activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host hook: where status events go. */
    public void setStatusEventListener(StatusEventListener listener) {
        this.statusEventListener = listener;
    }
}
