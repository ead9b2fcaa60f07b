// Stand-in for the Unity engine's player (the engine is not part of this project). It reads its
// command line from the activity's "unity" intent extra when created, as the real player does,
// owns a real FrameLayout, and keeps what its host last told it in public fields for tests.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerForActivityOrService {
    public enum MemoryUsage { Medium, High, Critical }

    public final IUnityPlayerLifecycleEvents lifecycleEvents;
    public final String commandLine;
    public boolean started;
    public boolean resumed;
    public boolean focused;
    public boolean destroyed;
    public Configuration configuration;
    public MemoryUsage trimLevel;
    public final List<Intent> intents = new ArrayList<>();
    public final List<InputEvent> injectedEvents = new ArrayList<>();
    /** Key, touch and generic motion events that reached the player's view. */
    public final List<InputEvent> viewEvents = new ArrayList<>();
    public final List<PermissionRequest> permissionRequests = new ArrayList<>();
    /** Each permission response as its request code and results. */
    public final List<Object[]> permissionResponses = new ArrayList<>();
    private final FrameLayout frameLayout;

    public UnityPlayerForActivityOrService(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        this.lifecycleEvents = lifecycleEvents;
        this.commandLine = context instanceof Activity ? ((Activity) context).getIntent().getStringExtra("unity") : null;
        this.frameLayout = new FrameLayout(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return viewEvents.add(event);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return viewEvents.add(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return viewEvents.add(event);
            }

            @Override
            public boolean onGenericMotionEvent(MotionEvent event) {
                return viewEvents.add(event);
            }
        };
        this.frameLayout.setFocusable(true);
        this.frameLayout.setFocusableInTouchMode(true);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /** What the engine does when the game unloads Unity: tells the host. */
    public void unload() {
        lifecycleEvents.onUnityPlayerUnloaded();
    }

    public void destroy() {
        destroyed = true;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onTrimMemory(MemoryUsage memoryUsage) {
        trimLevel = memoryUsage;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    public boolean injectEvent(InputEvent event) {
        return injectedEvents.add(event);
    }

    public void newIntent(Intent intent) {
        intents.add(intent);
    }

    public void addPermissionRequest(PermissionRequest request) {
        permissionRequests.add(request);
    }

    public void permissionResponse(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionResponses.add(new Object[] {requestCode, permissions, grantResults});
    }
}
