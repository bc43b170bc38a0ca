// Stand-in for the sign-in service's SDK, which is not rebuilt here: it logs how it was started.
package com.ht.htsdk_library.utils;

import android.content.Context;
import android.util.Log;

public class HTSdk {
    public static void sdkInitialize(Context context, String appId, String channel) {
        Log.i("HTSdk", "sdkInitialize appId " + appId + ", channel " + channel);
    }
}
