/*
 * Drives UnityWithAdsActivity under Robolectric and checks what reaches the
 * UnityPlayerForActivityOrService returned by getUnityPlayerConnection. Each test starts from the
 * activity that launch builds and resumes. It then calls lifecycle, memory, input, permission and
 * new-intent entry points and reads the fields the player object records. Push forwarding is
 * checked through MessageForwardingService.enqueued, which launch empties first so that counts
 * start at zero.
 */
package com.norbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.firebase.messaging.MessageForwardingService;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.my.target.common.MyTargetPrivacy;
import com.norbenex.admob.AdmobAdsHelper;
import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.player.PermissionRequest;
import com.unity3d.player.UnityPlayerForActivityOrService;
import com.unity3d.player.UnityPlayerForActivityOrService.MemoryUsage;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;

@RunWith(RobolectricTestRunner.class)
public class UnityWithAdsActivityTest {
    private ActivityController<UnityWithAdsActivity> controller;
    private UnityWithAdsActivity activity;
    private UnityPlayerForActivityOrService player;

    @Before
    public void launch() {
        // The enqueued list is static, so forwards left by earlier tests would otherwise inflate
        // the counts asserted in pushMessagesAreForwardedAndReachThePlayer.
        MessageForwardingService.enqueued.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-force-gles");
        // setup() runs create, start, resume and visible, so every test begins with a started,
        // resumed player.
        controller = Robolectric.buildActivity(UnityWithAdsActivity.class, launch).setup();
        activity = controller.get();
        player = activity.getUnityPlayerConnection();
    }

    @Test
    public void startHandsTheCommandLineToThePlayerAndSetsUpAdsAndConsent() {
        // The "unity" extra of the launch intent arrives unchanged as the player's command line;
        // without the extra it is null, as launchWithoutTheUnityExtraAlsoStarts shows.
        assertEquals("-force-gles", player.commandLine);
        FrameLayout playerLayout = activity.findViewById(R.id.unity_player_layout);
        assertSame(playerLayout, player.getFrameLayout().getParent());
        assertTrue(player.getFrameLayout().hasFocus());
        // Both ad bridges receive the activity during onCreate; AdmobAdsHelper's field can't be
        // read directly from here, so staticField reads it.
        assertSame(activity, staticField(AdmobAdsHelper.class, "mainActivity"));
        assertSame(activity, ConsentInfoUpdator.mainActivity);

        // Consent values each ad network SDK holds right after onCreate; the exact values are
        // pinned, so a change to any network's consent setup fails here.
        assertEquals(Integer.valueOf(0), TradPlusSdk.gdprDataCollection);
        assertEquals(Boolean.FALSE, TradPlusSdk.coppaIsAgeRestrictedUser);
        assertEquals(Integer.valueOf(1), MBridgeSDKFactory.getMBridgeSDK().consentStatus);
        assertEquals(Boolean.TRUE, VunglePrivacySettings.gdprStatus);
        assertEquals("v1.0.0", VunglePrivacySettings.gdprMessageVersion);
        assertEquals(Boolean.TRUE, VunglePrivacySettings.ccpaStatus);
        assertEquals(Map.of(ConsentOptions.GDPR, true, ConsentOptions.CCPA, true, ConsentOptions.COPPA, true), BigoAdSdk.userConsent);
        assertEquals(Boolean.TRUE, MyTargetPrivacy.userConsent);
        assertEquals(Boolean.TRUE, MyTargetPrivacy.ccpaUserConsent);
    }

    /**
     * Reads a static field by name, private or not, by switching off access checks; the owner is
     * ignored for statics, hence null. A missing field or denied access becomes an AssertionError,
     * so callers need no throws clause.
     */
    static Object staticField(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchWithoutTheUnityExtraAlsoStarts() {
        UnityWithAdsActivity plain = Robolectric.buildActivity(UnityWithAdsActivity.class).setup().get();
        assertNull(plain.getUnityPlayerConnection().commandLine);
        assertSame(plain.getUnityPlayerConnection().getFrameLayout().getParent(), plain.findViewById(R.id.unity_player_layout));
    }

    @Test
    public void lifecycleReachesThePlayer() {
        assertTrue(player.started && player.resumed);
        controller.windowFocusChanged(true);
        assertTrue(player.focused);
        controller.windowFocusChanged(false);
        assertFalse(player.focused);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame requires that the player receives the very Configuration object passed in.
        activity.onConfigurationChanged(landscape);
        assertSame(landscape, player.configuration);
        controller.pause();
        assertFalse(player.resumed);
        controller.stop();
        assertFalse(player.started);
        controller.destroy();
        assertTrue(player.destroyed);
    }

    @Test
    public void memoryWarningsReachThePlayerAtTheirLevel() {
        // onLowMemory maps to Critical, and the Android trim levels 10 (RUNNING_LOW), 15
        // (RUNNING_CRITICAL) and 5 (RUNNING_MODERATE) map to High, Critical and Medium.
        activity.onLowMemory();
        assertEquals(MemoryUsage.Critical, player.trimLevel);
        activity.onTrimMemory(10);
        assertEquals(MemoryUsage.High, player.trimLevel);
        activity.onTrimMemory(15);
        assertEquals(MemoryUsage.Critical, player.trimLevel);
        activity.onTrimMemory(5);
        assertEquals(MemoryUsage.Medium, player.trimLevel);
        // Levels 20 (UI_HIDDEN) and 80 (COMPLETE) are expected to leave the last level, Medium,
        // unchanged.
        activity.onTrimMemory(20);
        activity.onTrimMemory(80);
        assertEquals(MemoryUsage.Medium, player.trimLevel);
    }

    @Test
    public void inputReachesThePlayer() {
        // This KeyEvent constructor builds an ACTION_MULTIPLE event carrying "abc"; such an event
        // is injected into the player, and dispatchKeyEvent reports it as handled.
        KeyEvent multiple = new KeyEvent(SystemClock.uptimeMillis(), "abc", 0, 0);
        assertTrue(activity.dispatchKeyEvent(multiple));
        assertEquals(1, player.injectedEvents.size());
        assertSame(multiple, player.injectedEvents.get(0));

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // Plain key, touch and joystick-scroll events reach the player's view in arrival order,
        // and none of them is added to injectedEvents.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(touch);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 10, 0);
        scroll.setSource(InputDevice.SOURCE_CLASS_JOYSTICK);
        activity.dispatchGenericMotionEvent(scroll);
        assertEquals(java.util.List.of(down, up, touch, scroll), player.viewEvents);
        assertEquals(1, player.injectedEvents.size());
    }

    @Test
    public void permissionsAndUnloadGoThroughThePlayer() {
        PermissionRequest request = new PermissionRequest();
        activity.requestPermissions(request);
        assertEquals(java.util.List.of(request), player.permissionRequests);
        // The request code, 7, is kept as the first element of the recorded response.
        activity.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"}, new int[] {0});
        assertEquals(7, player.permissionResponses.get(0)[0]);

        // Unloading the player moves the task to the back instead of finishing the activity.
        player.unload();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushMessagesAreForwardedAndReachThePlayer() {
        Uri uri = Uri.parse("dragon://push/1");
        // The "google.message_id" extra marks a push. It is forwarded as a RECEIVE intent with the
        // same extras and data, it replaces the activity's intent, and it reaches the player.
        Intent push = new Intent().setData(uri).putExtra("google.message_id", "m-1").putExtra("body", "hello");
        controller.newIntent(push);
        assertEquals(1, MessageForwardingService.enqueued.size());
        Intent forwarded = MessageForwardingService.enqueued.get(0);
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("m-1", forwarded.getStringExtra("google.message_id"));
        assertEquals("hello", forwarded.getStringExtra("body"));
        assertEquals(uri, forwarded.getData());
        assertSame(push, activity.getIntent());
        assertEquals(java.util.List.of(push), player.intents);

        // "message_id" without the "google." prefix is not forwarded, yet the intent still becomes
        // the activity's and reaches the player.
        Intent serverOnly = new Intent().putExtra("message_id", "m-2");
        controller.newIntent(serverOnly);
        assertEquals(1, MessageForwardingService.enqueued.size());
        assertSame(serverOnly, player.intents.get(1));

        // An intent with no extras is not passed to the player and does not replace the activity's
        // intent, which stays serverOnly.
        controller.newIntent(new Intent("no.extras"));
        assertEquals(2, player.intents.size());
        assertSame(serverOnly, activity.getIntent());
    }
}
