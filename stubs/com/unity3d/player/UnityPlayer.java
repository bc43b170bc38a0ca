// Stand-in for the Unity engine's player, which the engine hands in at run time and which is not
// rebuilt here: it holds the engine's activity and logs each message sent to the game, as Unity
// would receive it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity would call that GameObject's method.
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
