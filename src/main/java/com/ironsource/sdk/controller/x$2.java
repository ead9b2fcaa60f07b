package com.ironsource.sdk.controller;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.sdk.g.c;
import com.ironsource.sdk.g.d.e;
import com.ironsource.sdk.j.a.a;

/**
 * Runnable that reports a failed product initialization.
 * Ad products are reported to their product listener,
 * offerwall products to the controller's offerwall listener.
 */
final class x$2 implements Runnable {
    /**
     * The controller that holds the listeners.
     */
    private x d_3;

    /**
     * The product type whose initialization failed.
     */
    private e a;

    /**
     * The product data; its {@code b} value is passed on to the product listener.
     */
    private c b;

    /**
     * The error message.
     */
    private String c;

    /**
     * Creates a new instance of x$2.
     *
     * @param controller the controller
     * @param productType the product type whose initialization failed
     * @param productInfo the product data
     * @param message the error message
     */
    x$2(x controller, e productType, c productInfo, String message) {
        d_3 = controller;
        this.a = productType;
        this.b = productInfo;
        this.c = message;
    }

    @Override
    public final void run() {
        // Types other than these three ad types, OfferWall and OfferWallCredits are ignored.
        if(this.a == e.RewardedVideo ||
            this.a == e.Interstitial ||
            this.a == e.Banner){
        // Ad failures are dropped without even the log line when product data is null or its b
        // value is empty, because b.b is passed to the listener.
        if (b != null && !TextUtils.isEmpty(b.b)) {
            a productListener = x.access$47800(d_3, a);
            Log.d(d_3.a_4, "onAdProductInitFailed (message:" + c + ")(" + a + ")");
            // The failure is logged even when no listener is found; only the callback is skipped.
            if (productListener != null) {
                productListener.a(a, b.b, c);
            }
        }}
        else if(this.a == e.OfferWall)
        {
            d_3.O.onOfferwallInitFail(c);
        }
        else if(this.a == e.OfferWallCredits)
        {
            d_3.O.onGetOWCreditsFailed(c);
        }
    }
}
