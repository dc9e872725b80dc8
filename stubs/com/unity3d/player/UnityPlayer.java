// Stand-in for the Unity engine's message entry: each message to the game is logged under the
// tag "UnitySendMessage" as "object.method(arg)", so a run can read what the game was sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // Unity calls the named method on the named GameObject; this stub delivers nothing.
        Log.i(TAG, gameObject + "." + method + "(" + arg + ")");
    }
}
