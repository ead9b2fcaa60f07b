/*
 * Hosts a Unity player inside an Activity and passes the Activity's lifecycle, input, memory,
 * configuration, focus, intent and permission callbacks on to it. onCreate builds the player, puts
 * its frame layout into the main view's unity_player_layout container, then hands the Activity to
 * AdmobAdsHelper and ConsentInfoUpdator and sets ad SDK privacy values. The lifecycle and input
 * overrides dereference mUnityPlayer without a null check, so they rely on onCreate having run. A
 * new intent that carries a message id is also sent to Firebase's MessageForwardingService before
 * the player receives it.
 */
package com.norbenex;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.firebase.messaging.MessageForwardingService;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.my.target.common.MyTargetPrivacy;
import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.player.IUnityPermissionRequestSupport;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.IUnityPlayerSupport;
import com.unity3d.player.PermissionRequest;
import com.unity3d.player.UnityPlayerForActivityOrService;
import com.norbenex.admob.AdmobAdsHelper;
import com.norbenex.helper.FirebaseHelper;
import com.vungle.ads.VunglePrivacySettings;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;

public class UnityWithAdsActivity extends Activity implements IUnityPlayerLifecycleEvents, IUnityPermissionRequestSupport, IUnityPlayerSupport {
    private static final String EXTRA_FROM = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
    private static final String TAG = "UnityWithAdsActivity";
    protected UnityPlayerForActivityOrService mUnityPlayer;
    /**
     * Static, so it is shared by every instance of the Activity. It starts true, and
     * OnUnityFirstFrame is the only code here that changes it.
     */
    static boolean keepSlashScreenOn = true;

    /**
     * Clears keepSlashScreenOn. Nothing here sets it back to true, so once cleared it stays false
     * for as long as the class stays loaded.
     */
    public static void OnUnityFirstFrame() {
        keepSlashScreenOn = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Releases a player left from an earlier creation of this same instance before a new one
        // is built. On a fresh instance the field is null and this step is skipped.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.destroy();
            this.mUnityPlayer = null;
        }
        // Window features must be requested before any content is set, so this has to stay above
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The "unity" extra passes through updateUnityCommandLineArguments and is written back
        // into the intent before the player is constructed, so any change an override makes is
        // already in place when the player is built.
        String updatedCmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", updatedCmdLine);
        // The Activity is passed both as context and as the IUnityPlayerLifecycleEvents listener,
        // which is how onUnityPlayerUnloaded and onUnityPlayerQuitted below get called.
        this.mUnityPlayer = new UnityPlayerForActivityOrService(this, this);
        // setContentView has to come before findViewById, or the unity_player_layout container
        // would not exist to receive the player's frame layout.
        setContentView(R.layout.main_view);
        ((FrameLayout) findViewById(R.id.unity_player_layout)).addView(this.mUnityPlayer.getFrameLayout());
        this.mUnityPlayer.getFrameLayout().requestFocus();
        // Stores this Activity as AdmobAdsHelper's mainActivity. Every later AdmobAdsHelper call
        // that posts work with runOnUiThread depends on it, so this has to run before any of them.
        AdmobAdsHelper.Init(this);
        ConsentInfoUpdator.SetMainActivity(this);
        SetPrivacy();
    }

    /**
     * Passes fixed constant consent and privacy values to each mediation SDK on every onCreate.
     * Nothing here reads a choice the user has stored.
     */
    private void SetPrivacy() {
        TradPlusSdk.setGDPRDataCollection(this, 0);
        TradPlusSdk.setCOPPAIsAgeRestrictedUser(this, false);
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(this, 1);
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
        VunglePrivacySettings.setCCPAStatus(true);
        BigoAdSdk.setUserConsent(this, ConsentOptions.GDPR, true);
        BigoAdSdk.setUserConsent(this, ConsentOptions.CCPA, true);
        BigoAdSdk.setUserConsent(this, ConsentOptions.COPPA, true);
        MyTargetPrivacy.setUserConsent(true);
        MyTargetPrivacy.setCcpaUserConsent(true);
    }

    @Override
    public UnityPlayerForActivityOrService getUnityPlayerConnection() {
        return this.mUnityPlayer;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When the player unloads, the task is moved to the background. The Activity is not
        // finished.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle data = intent.getExtras();
        // With no extras the method returns at once: the intent is neither stored with setIntent
        // nor passed to the player.
        if (data == null) {
            return;
        }
        // The message id is read from the first key, falling back to the server key. Forwarding
        // happens only when that id and the EXTRA_FROM value are both non-null.
        String messageId = data.getString(EXTRA_MESSAGE_ID_KEY);
        if (messageId == null) {
            messageId = data.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
        }
        if (messageId != null && data.getString(EXTRA_FROM) != null) {
            // The copy keeps all of the original extras and data but uses the RECEIVE action, and
            // is queued on MessageForwardingService.
            Intent forwarding = new Intent(this, MessageForwardingService.class);
            forwarding.setAction("com.google.android.c2dm.intent.RECEIVE");
            forwarding.putExtras(intent);
            forwarding.setData(intent.getData());
            MessageForwardingService.enqueueWork(this, forwarding);
        }
        // setIntent makes later getIntent calls return this newer intent, before the player is
        // given the same intent.
        setIntent(intent);
        this.mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FirebaseHelper.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before super.onDestroy runs, so it is released while the
        // Activity is still in its destroy step.
        this.mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mUnityPlayer.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mUnityPlayer.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory maps to Critical, the same level that TRIM_MEMORY_RUNNING_CRITICAL gets
        // below.
        this.mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any other level, including the background levels, is not passed to the player.
        switch (level) {
            // Mapping: RUNNING_MODERATE becomes Medium, RUNNING_LOW becomes High and
            // RUNNING_CRITICAL becomes Critical.
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                this.mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Medium);
                return;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                this.mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.High);
                return;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                this.mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player; down and up events take the normal
        // path into onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void requestPermissions(PermissionRequest request) {
        // Unity's permission requests are handed to the player. Their results come back through
        // onRequestPermissionsResult, which returns them to the player with permissionResponse.
        this.mUnityPlayer.addPermissionRequest(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.mUnityPlayer.permissionResponse(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key, touch and generic motion events are answered only by the player's frame layout, and
        // its return value alone decides whether the event is handled. The superclass handler is
        // never called.
        return this.mUnityPlayer.getFrameLayout().onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.getFrameLayout().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.getFrameLayout().onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.getFrameLayout().onGenericMotionEvent(event);
    }

    /**
     * Returns its argument unchanged, which is null when the intent has no "unity" extra. A
     * subclass can override it to rewrite the player's command line before the player is built.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
