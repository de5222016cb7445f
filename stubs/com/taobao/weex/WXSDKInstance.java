/*
 * Stand-in for the Weex engine's WXSDKInstance (the host engine is not part of this app).
 * It holds the Android context that the engine would give a module, and records the global
 * events fired on it, as the engine would hand them to its JS listeners.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    public final List<String> firedGlobalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        firedGlobalEvents.add(eventName);
    }
}
