// Stand-in for the Unity engine's runtime permission request, passed from the host to the player.
package com.unity3d.player;

public class PermissionRequest {
}
