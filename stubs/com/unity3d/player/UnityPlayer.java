// Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project).
// UnitySendMessage keeps every message in order in `messages` and prints it, in place of the
// game's C# side receiving it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as "object.method(message)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
