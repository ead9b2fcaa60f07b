/*
 * Registers Google IMA with the mediation core as a lazily created singleton. getInstance uses
 * double-checked locking on a volatile field so only one instance is built across threads. initSDK
 * has no setup to do and reports success at once, and the remaining methods return fixed name and
 * version strings.
 */
package com.anythink.network.googleima;

import android.content.Context;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.google.ads.interactivemedia.v3.api.AdsLoader;

import java.util.Map;

public class GoogleATInitManager extends ATInitMediation {

    private volatile static GoogleATInitManager Instance;

    private GoogleATInitManager() {
    }

    public static GoogleATInitManager getInstance() {
        if (Instance == null) {
            synchronized (GoogleATInitManager.class) {
                if (Instance == null) {
                    Instance = new GoogleATInitManager();
                }
            }
        }
        return Instance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> serviceExtras, MediationInitCallback callback) {
        if(callback != null){
            callback.onSuccess();
        }
    }

    @Override
    public String getNetworkName() {
        return "Google IMA";
    }

    @Override
    public String getNetworkVersion() {
        return "3.33.0";
    }

    @Override
    public String getAdapterVersion() {
        return "UA_6.5.10";
    }

    @Override
    public String getNetworkSDKClass() {
        try {
            // Referencing AdsLoader throws when the IMA library is absent, and that case maps to
            // an empty string.
            return AdsLoader.class.getName();
        }catch (Throwable e){
           return "";
        }
    }
}
