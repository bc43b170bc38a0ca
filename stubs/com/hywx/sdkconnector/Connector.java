// Small working replacement for the connector library that carries the plug-in's answers to the
// Unity game: the params become one JSON object, sent to Unity's "Main" or "Launcher" object.
package com.hywx.sdkconnector;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;

public class Connector {
    public static void unity3dSendMessageToMain(String method, HashMap<String, String> params) {
        send("Main", method, params);
    }

    public static void unity3dSendMessageToLauncher(String method, HashMap<String, String> params) {
        send("Launcher", method, params);
    }

    private static void send(String gameObject, String method, HashMap<String, String> params) {
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        UnityPlayer.UnitySendMessage(gameObject, method, json.toString());
    }
}
