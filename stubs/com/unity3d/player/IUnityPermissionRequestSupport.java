// Stand-in for the Unity engine's interface through which the player asks its host for permissions.
package com.unity3d.player;

public interface IUnityPermissionRequestSupport {
    void requestPermissions(PermissionRequest request);
}
