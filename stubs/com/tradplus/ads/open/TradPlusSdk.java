// Stand-in for the TradPlus ad SDK: keeps the privacy values it is given for tests to read.
package com.tradplus.ads.open;

import android.content.Context;

public class TradPlusSdk {
    public static Integer gdprDataCollection;
    public static Boolean coppaIsAgeRestrictedUser;

    public static void setGDPRDataCollection(Context context, int level) {
        gdprDataCollection = level;
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean isAgeRestrictedUser) {
        coppaIsAgeRestrictedUser = isAgeRestrictedUser;
    }
}
