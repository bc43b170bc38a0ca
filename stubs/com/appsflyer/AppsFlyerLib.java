// Stand-in for the AppsFlyer ad attribution service, which is not rebuilt here (no served version
// has this static call): it logs each event and its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; the real SDK uploads events.
        Log.i("AppsFlyer", eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}
