// Stand-in for the Unity engine's player: no engine runs; the messages that C# would receive are kept.
package com.unity3d.player;

import android.app.Activity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityPlayer
{
    public static Activity currentActivity;

    /** Each message handed to Unity, in order, as [objectName, methodName, message]. */
    public static final List<List<String>> sentMessages = new ArrayList<>();

    /**
     * Unlike Unity's constructor, this loads no engine; it only records the activity.
     */
    public UnityPlayer(Activity activity)
    {
        currentActivity = activity;
    }

    /** The engine would stop here; this stand-in runs none. */
    public void quit()
    {
    }

    public static void UnitySendMessage(String objectName, String methodName, String message)
    {
        sentMessages.add(Arrays.asList(objectName, methodName, message));
    }
}
