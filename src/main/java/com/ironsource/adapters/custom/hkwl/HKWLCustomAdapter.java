/*
 * Connects the ironSource mediation adapter lifecycle to the TradPlus SDK. init reads the app id
 * from the network's AdData and rejects an empty one. It then either reports success at once, when
 * TradPlus is already initialized, or registers a success callback before starting TradPlus
 * initialization. The other methods report version strings and pass the debug flag to TradPlus
 * test-device mode.
 */
package com.ironsource.adapters.custom.hkwl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.tradplus.ads.base.TradPlus;
import com.tradplus.ads.base.util.TestDeviceUtil;
import com.tradplus.ads.open.TradPlusSdk;

public class HKWLCustomAdapter extends BaseAdapter {
    private static final String TAG = "TPMediationAdapter";

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        final String appId = adData.getString("appid");
        // TextUtils.isEmpty treats both null and "" as missing, so a config without "appid" fails
        // with code 0 before any TradPlus call.
        if (TextUtils.isEmpty(appId)) {
            if (networkInitializationListener != null)
                networkInitializationListener.onInitFailed(0, "appId is Empty");
            return;
        }
        if (TradPlusSdk.getIsInit()) {
            Log.i(TAG, "TradPlus SDK IsInit: ");
            if (networkInitializationListener != null)
                networkInitializationListener.onInitSuccess();
        } else {
            // The listener is registered before initSdk so a success signalled during
            // initialization reaches the mediation side. Every path tolerates a null mediation
            // listener.
            TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
                @Override
                public void onInitSuccess() {
                    Log.i(TAG, "TradPlus SDK...onInitSuccess");
                    if (networkInitializationListener != null)
                        networkInitializationListener.onInitSuccess();
                }
            });
            Log.i(TAG, "Initializing TradPlus SDK...");
            TradPlusSdk.initSdk(context, appId);
        }

    }

    public String getAliasAdapterName() {
        return "v731";
    }

    @Override
    public String getNetworkSDKVersion() {
        return TradPlus.getTradPlusVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    public void setAdapterDebug(boolean enable) {
        // The debug flag maps directly to marking this device as a TradPlus test device.
        TestDeviceUtil.getInstance().setTestDevice(enable);
    }

}
