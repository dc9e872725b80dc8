/*
 * Sends a method name and one string argument to the SDKManager object through
 * UnityPlayer.UnitySendMessage, which delivers them to that object's scripts.
 */
package com.zenbevio.csharp;

import com.unity3d.player.UnityPlayer;

/**
 * Hands the plug-in's answers to the game's scripts.
 */
public class LuaHelper {
    /** The game object whose script receives every answer. */
    public static final String GAME_OBJECT = "SDKManager";

    public static void callSDKMethod(String method, String arg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, arg);
    }
}
