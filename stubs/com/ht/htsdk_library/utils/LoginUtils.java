// Stand-in for the sign-in service's statistics binding: it logs what it is given.
package com.ht.htsdk_library.utils;

import android.content.Context;
import android.util.Log;

public class LoginUtils {
    public static void bindStatistics(Context context, String sdkParam, String version, String serverId, String playerId) {
        Log.i("HTSdk", "bindStatistics " + sdkParam + ", version " + version + ", server " + serverId + ", player " + playerId);
    }
}
