/*
 * Stand-in for the Unity player, the host program that loads this plug-in; it is not rebuilt
 * here. It holds only the member the plug-in reads: the activity the player runs in, which the
 * host (or the example and tests, in its place) sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
