/*
 * Starts the ATSDK once per adapter instance from the app_id and app_key in the ad data and
 * reports the outcome to the mediation listener. Later init calls on the same instance report
 * success without starting the SDK again. The adapter also returns its own version and the SDK
 * version, and passes the debug switch to both the local logger and the SDK.
 */
package com.ironsource.adapters.custom.adsyield;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.HashMap;
import java.util.Map;

public class AdsyieldCustomAdapter extends BaseAdapter {
    /**
     * Set only after ATSDK.init has been called, so an init that failed on empty keys runs again
     * on the next call.
     */
    public boolean initialized = false;

    // handle your network SDK initialization
    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener listener) {
        AdsyieldLogger.log("call init, ");
        if (initialized) {
            AdsyieldLogger.log("init, has init, callback success");
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }

        String app_id = adData.getString("app_id");
        String app_key = adData.getString("app_key");
        if (TextUtils.isEmpty(app_id) || TextUtils.isEmpty(app_key)) {
            // The key is printed only when it is empty or null; a non-empty key appears as "***".
            AdsyieldLogger.log("app_id or app_key is empty: (app_id: " + app_id + ", app_key: "
                    + (TextUtils.isEmpty(app_key) ? app_key : "***") + ")");
            if (listener != null) {
                // Returns before the SDK is touched and leaves initialized false.
                listener.onInitFailed(1002, "app_id or app_key is empty");
            }
            return;
        }

        Map<String, Object> settingMap = new HashMap<>();
        settingMap.put("mediation_platform", "is");
        // Registered before ATSDK.init, so the custom map is already in place when init runs.
        ATSDK.initCustomMap(settingMap);
        // Uses the application context rather than the context passed in.
        ATSDK.init(context.getApplicationContext(), app_id, app_key);

        initialized = true;
        AdsyieldLogger.log("init finish, callback success");
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    @Override
    public String getAdapterVersion() {
        // we suggest your versions format to major.minor.patch
        return "1.0.0";
    }

    @Override
    public String getNetworkSDKVersion() {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public void setAdapterDebug(boolean enabled) {
        Log.d("AdsyieldCustomAdapter", "setAdapterDebug() >>> adapterDebug: " + enabled);
        // The adapter-wide switch also turns AdsyieldLogger output on or off for the banner and
        // interstitial.
        AdsyieldLogger.debugEnabled = enabled;
        ATSDK.setNetworkLogDebug(enabled);
    }


}
