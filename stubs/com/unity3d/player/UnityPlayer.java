// Stand-in for the Unity engine's player view: a plain view that logs, under the tag "Unity", each message sent
// to the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.i("Unity", gameObject + " " + method + " " + param);
    }

    public void quit() {
        Log.i("Unity", "quit");
    }
}
