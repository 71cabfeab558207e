/*
 * Stand-in for the Unity engine's UnityPlayer (the game host, not rebuilt here): it holds the
 * game's activity and records every message the SDK sends the game, printing each one.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, as "gameObject|method|message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unlike Unity, which delivers the message to the named game object's method, this stub only
     * records and prints it.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        messages.add(line);
        System.out.println("game <- " + line);
    }
}
