// Stand-in for the myTarget ad SDK's privacy settings: keeps the values it is given for tests to read.
package com.my.target.common;

public class MyTargetPrivacy {
    public static Boolean userConsent;
    public static Boolean ccpaUserConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }
}
