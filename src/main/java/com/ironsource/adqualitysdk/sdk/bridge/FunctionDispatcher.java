/*
 * Holds twelve ad-session string properties and exposes them through a single name-based entry
 * point, execute. execute hashes the requested function name, confirms the match against a name
 * decoded by decryptString or decryptWords, and maps it to an action index. That index selects one
 * of three things: a private setter that stores the first argument as a String, a private getter
 * that returns the stored field, or toJson, which packs most of the fields into a JSONObject.
 * Every accessor also advances the static flowCounter and flowIndex values. All instances share
 * these two counters, so their values depend on the order of calls across the whole process.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionDispatcher extends BaseFunction implements ScriptFunction {
    /**
     * Shared by every instance and thread. Each accessor rewrites one or both counters as
     * (previous value + constant) % 128, so starting from 1 and 0 they stay within 0 to 127.
     */
    private static int flowCounter = 1;
    private static int flowIndex = 0;

    /**
     * Each property stays null until its setter runs. A setter stores exactly what getArgument
     * hands back, which can include null.
     */
    private String adUnit;
    private String appName;
    /**
     * endpoint, launchUrl and sessionId can only be read back through their own getters, because
     * toJson leaves these three out of its result.
     */
    private String endpoint;
    private String nonce;
    private String launchUrl;
    private String region;
    private String osVersion;
    private String bundleId;
    private String deviceModel;
    private String sdkVersion;
    private String platform;
    private String sessionId;
    /**
     * Key for decryptString. It is passed to CharCipher.transform, and it is also multiplied by
     * each character's offset past the first four and mixed into that character.
     */
    private static long cipherKey = -7612144097639490785L;
    /**
     * Base schedule for decryptWords. Each call clones it, so whatever happens to the working
     * schedule during a decode never reaches this shared array.
     */
    private static int[] roundKeys = new int[]{};
    /**
     * Backs action 0 in execute. The counter arithmetic around the assignment touches only the
     * static counters, never the field.
     */
    private void setAdUnit(final String adUnit) {
        int i2 = 2 % 2;
        int i = flowCounter;
        flowIndex = (i + 55) % 128;
        int i3 = (i + 55) % 2;
        this.adUnit = adUnit;
        int i4 = i + 57;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Backs action 1 and returns the ad unit exactly as stored, including null when nothing was
     * set.
     */
    private String getAdUnit() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 49) % 128;
        int i3 = (i2 + 49) % 2;
        String str = this.adUnit;
        flowIndex = (i2 + 53) % 128;
        if ((i2 + 53) % 2 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * Backs action 6. It reads flowIndex and writes flowCounter, the reverse of setAdUnit, so the
     * two counters feed each other from call to call.
     */
    private void setAppName(final String appName) {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 117) % 128;
        int i3 = (i2 + 117) % 2;
        this.appName = appName;
        int i4 = flowCounter + 119;
        flowIndex = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Backs action 7. Both branches read the same appName field, so the value returned does not
     * depend on the counter parity.
     */
    private String getAppName() {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 69) % 128;
        String str;
        if ((i2 + 69) % 2 == 0) {
            str = this.appName;
            int i3 = 14 / 0;
        } else {
            str = this.appName;
        }
        int i4 = flowCounter + 71;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }

    /**
     * Backs action 2. The stored nonce also goes into toJson's output under JsonKeys.NONCE.
     */
    private void setNonce(final String nonce) {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 19) % 128;
        int i3 = (i2 + 19) % 2;
        this.nonce = nonce;
        int i4 = i2 + 105;
        flowCounter = i4 % 128;
        if (i4 % 2 == 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
    }

    /**
     * Backs action 3 and returns the nonce unchanged.
     */
    private String getNonce() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 3) % 128;
        int i3 = (i2 + 3) % 2;
        String str = this.nonce;
        int i4 = i2 + 87;
        flowIndex = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 9 / 0;
        }
        return str;
    }

    /**
     * Backs action 4. The URL is kept only for getLaunchUrl and never appears in toJson's result.
     */
    private void setLaunchUrl(final String launchUrl) {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 83) % 128;
        int i3 = (i2 + 83) % 2;
        this.launchUrl = launchUrl;
        int i4 = i2 + 117;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Declared to return Object, yet the only value it returns is the String field. Callers of
     * execute receive that same String either way.
     */
    private Object getLaunchUrl() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 115) % 128;
        int i3 = (i2 + 115) % 2;
        String str = this.launchUrl;
        flowIndex = (i2 + 119) % 128;
        if ((i2 + 119) % 2 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * Backs action 8. The region is later written into toJson under JsonKeys.REGION.
     */
    private void setRegion(final String region) {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 29) % 128;
        int i3 = (i2 + 29) % 2;
        this.region = region;
        if (i3 == 0) {
            throw null;
        }
    }

    /**
     * Backs action 9. It reads flowIndex and writes flowCounter twice from the same entry value.
     */
    private String getRegion() {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 119) % 128;
        if ((i2 + 119) % 2 == 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
        String str = this.region;
        flowCounter = (i2 + 11) % 128;
        if ((i2 + 11) % 2 == 0) {
            throw null;
        }
        return str;
    }

    /**
     * Backs action 10. The OS version later appears in toJson under JsonKeys.OS_VERSION.
     */
    private void setOsVersion(final String osVersion) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 119) % 128;
        int i3 = (i2 + 119) % 2;
        this.osVersion = osVersion;
        if (i3 != 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
    }

    /**
     * Backs action 11. The second counter step starts from flowIndex as just written, not from the
     * value read at entry.
     */
    private String getOsVersion() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 75) % 128;
        if ((i2 + 75) % 2 != 0) {
            throw null;
        }
        String str = this.osVersion;
        int i4 = flowIndex + 105;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }

    /**
     * Backs action 12. Both counter steps here start from the flowCounter value read at entry.
     */
    private void setBundleId(final String bundleId) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 93) % 128;
        int i3 = (i2 + 93) % 2;
        this.bundleId = bundleId;
        int i4 = i2 + 29;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Backs action 13. It writes flowIndex but never flowCounter, and it reads the field directly
     * in its return statement.
     */
    private String getBundleId() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 5) % 128;
        int i3 = (i2 + 5) % 2;
        if (i3 != 0) {
            throw null;
        }
        return this.bundleId;
    }

    /**
     * Backs action 14. The second step uses the fresh flowIndex: with flowCounter at 1, flowIndex
     * becomes (1 + 105) % 128 = 106, and flowCounter then becomes (106 + 87) % 128 = 65.
     */
    private void setDeviceModel(final String deviceModel) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 105) % 128;
        int i3 = (i2 + 105) % 2;
        this.deviceModel = deviceModel;
        int i4 = flowIndex + 87;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Backs action 15 and returns the stored device model.
     */
    private String getDeviceModel() {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 111) % 128;
        if ((i2 + 111) % 2 == 0) {
            throw null;
        }
        String str = this.deviceModel;
        int i4 = flowCounter + 109;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }

    /**
     * Backs action 16. Starting from flowCounter 1, flowIndex becomes 20 and flowCounter becomes
     * (20 + 59) % 128 = 79.
     */
    private void setSdkVersion(final String sdkVersion) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 19) % 128;
        int i3 = (i2 + 19) % 2;
        this.sdkVersion = sdkVersion;
        int i4 = flowIndex + 59;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Backs action 17. It reads flowIndex and then derives flowIndex again from the updated
     * flowCounter.
     */
    private String getSdkVersion() {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 81) % 128;
        int i3 = (i2 + 81) % 2;
        String str = this.sdkVersion;
        int i4 = flowCounter + 39;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
        return str;
    }

    /**
     * Backs action 18. The platform is later written into toJson under JsonKeys.PLATFORM.
     */
    private void setPlatform(final String platform) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 3) % 128;
        int i3 = (i2 + 3) % 2;
        this.platform = platform;
        if (i3 != 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
        flowIndex = (i2 + 63) % 128;
        int i5 = (i2 + 63) % 2;
    }

    /**
     * Backs action 19 and returns the stored platform string.
     */
    private String getPlatform() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 69) % 128;
        int i3 = (i2 + 69) % 2;
        String str = this.platform;
        if (i3 != 0) {
            int i4 = 56 / 0;
        }
        return str;
    }

    /**
     * Backs action 20. Like launchUrl and endpoint, the session id is absent from toJson.
     */
    private void setSessionId(final String sessionId) {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 81) % 128;
        int i3 = (i2 + 81) % 2;
        this.sessionId = sessionId;
        if (i3 != 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
        flowIndex = (i2 + 25) % 128;
        int i4 = (i2 + 25) % 2;
    }

    /**
     * Backs action 21. It is declared as Object even though the field is a String.
     */
    private Object getSessionId() {
        int i = 2 % 2;
        int i2 = flowCounter;
        flowIndex = (i2 + 81) % 128;
        if ((i2 + 81) % 2 != 0) {
            ((FunctionDispatcher) null).superHashCode();
            throw null;
        }
        return this.sessionId;
    }

    /**
     * Backs action 22. It reads flowIndex first and then derives flowIndex again from the
     * flowCounter it just wrote.
     */
    private void setEndpoint(final String endpoint) {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 87) % 128;
        int i3 = (i2 + 87) % 2;
        this.endpoint = endpoint;
        int i4 = flowCounter + 89;
        flowIndex = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 22 / 0;
        }
    }

    /**
     * Backs action 23 and returns the endpoint exactly as stored, typed as Object.
     */
    private Object getEndpoint() {
        int i = 2 % 2;
        int i2 = flowIndex;
        flowCounter = (i2 + 47) % 128;
        if ((i2 + 47) % 2 == 0) {
            throw null;
        }
        return this.endpoint;
    }

    /**
     * Builds a fresh JSONObject from nine of the twelve properties on each call, so later setter
     * calls never alter an object that was already returned.
     */
    private JSONObject toJson() {
        int i = 2 % 2;
        JSONObject jSONObject = new JSONObject();
        // A JSONException stops the remaining puts. It is caught here, and the object is returned
        // with whatever entries were added before the failure.
        try {
            // putOpt adds nothing when the value is null, so an unset property is absent from the
            // result rather than stored as a JSON null.
            jSONObject.putOpt(JsonKeys.AD_UNIT, adUnit);
            jSONObject.putOpt(JsonKeys.APP_NAME, appName);
            jSONObject.putOpt(JsonKeys.NONCE, nonce);
            jSONObject.putOpt(JsonKeys.REGION, region);
            jSONObject.putOpt(JsonKeys.OS_VERSION, osVersion);
            jSONObject.putOpt(JsonKeys.BUNDLE_ID, bundleId);
            jSONObject.putOpt(JsonKeys.DEVICE_MODEL, deviceModel);
            jSONObject.putOpt(JsonKeys.SDK_VERSION, sdkVersion);
            jSONObject.putOpt(JsonKeys.PLATFORM, platform);
        } catch (JSONException unused) {
        }
        int i2 = flowCounter;
        flowIndex = (i2 + 11) % 128;
        if ((i2 + 11) % 2 != 0) {
            int i3 = 57 / 0;
        }
        return jSONObject;
    }

    /**
     * Dispatches one named call. str must be non-null because its hashCode is taken
     * unconditionally. Setter actions store the first list element and return null, getter actions
     * return a field, action 24 returns a JSONObject, and an unmatched name returns null.
     */
    @Override
    public final Object execute( String str, List<Object> list, FunctionCall functionCall ) {
        // A value of -1 means no name matched. It reaches the default branch of the second switch,
        // and the method then returns null.
        int action = -1;
        int i = 2 % 2;
        int i2 = flowIndex + 109;
        flowCounter = i2 % 128;
        // The hash only narrows the candidates. Each case still confirms with equals against the
        // decoded name, because different strings can share a hash code.
        int hashCode = str.hashCode();
        if ( i2 % 2 == 0 ) {
            int i3 = 89 / 0;
        }
        // Resolve the requested function name to an action index
        switch ( hashCode ) {
            case 1984415776: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // SystemClock.elapsedRealtime() counts milliseconds since boot, so the sign
                // expression passes 1 as the shift on a running device. intern() does not affect
                // the equals result, which compares contents.
                if ( str.equals( decryptString( "", elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1 ).intern() ) ) {
                    action = 0;
                }
                break;
            }
            case 1951713542:
                if ( str.equals( decryptString( "", 1 - TextUtils.getOffsetAfter( "", 0 ) ).intern() ) ) {
                    action = 15;
                }
                break;
            case 1850298156:
                if ( str.equals( decryptString( "", (ViewConfiguration.getEdgeSlop() >> 16) + 1 ).intern() ) ) {
                    int i3 = flowCounter + 25;
                    flowIndex = i3 % 128;
                    int i4 = i3 % 2;
                    action = 8;
                }
                break;
            case 1799130848:
                if ( str.equals( decryptWords( new int[]{}, 15 - (ViewConfiguration.getWindowTouchSlop() >> 8) ).intern() ) ) {
                    int i3 = flowIndex + 51;
                    flowCounter = i3 % 128;
                    int i4 = i3 % 2;
                    action = 5;
                }
                break;
            case 1390601082:
                if ( str.equals( decryptWords( new int[]{}, 8 - (android.os.Process.getThreadPriority( 0 ) + 20 >> 6) ).intern() ) ) {
                    action = 14;
                }
                break;
            case 1330288580: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if ( str.equals( decryptString( "", elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1 ).intern() ) ) {
                    action = 11;
                }
                break;
            }
            case 1243605525:
                if ( str.equals( decryptString( "", 1 - (ViewConfiguration.getKeyRepeatTimeout() >> 16) ).intern() ) ) {
                    action = 17;
                }
                break;
            case 1076166944:
                if ( str.equals( decryptString( "", -ImageFormat.getBitsPerPixel( 0 ) ).intern() ) ) {
                    int i3 = flowCounter + 97;
                    flowIndex = i3 % 128;
                    int i4 = i3 % 2;
                    action = 9;
                }
                break;
            case 1014959530:
                // Color.argb(0, 0, 0, 0) packs four zero channels into 0, so decryptWords is asked
                // for the first 16 characters of its output.
                if ( str.equals( decryptWords( new int[]{}, Color.argb( 0, 0, 0, 0 ) + 16 ).intern() ) ) {
                    action = 18;
                }
                break;
            case 684328276:
                if ( str.equals( decryptString( "", 1 - KeyEvent.getDeadChar( 0, 0 ) ).intern() ) ) {
                    int i3 = flowCounter + 35;
                    flowIndex = i3 % 128;
                    action = i3 % 2 != 0 ? 48 : 13;
                }
                break;
            case 476302072: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup( 0 );
                if ( str.equals( decryptString( "", (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1 ).intern() ) ) {
                    action = 23;
                }
                break;
            }
            case -75693804:
                if ( str.equals( decryptWords( new int[]{}, 7 - (ViewConfiguration.getJumpTapTimeout() >> 16) ).intern() ) ) {
                    action = 1;
                }
                break;
            case -587837303:
                if ( str.equals( decryptWords( new int[]{}, Gravity.getAbsoluteGravity( 0, 0 ) + 16 ).intern() ) ) {
                    action = 16;
                }
                break;
            case -841872307:
                // makeMeasureSpec(0, 0) combines a zero size with a zero mode into 0, so the
                // requested length is 13.
                if ( str.equals( decryptWords( new int[]{}, 13 - View.MeasureSpec.makeMeasureSpec( 0, 0 ) ).intern() ) ) {
                    int i3 = flowIndex + 15;
                    flowCounter = i3 % 128;
                    int i4 = i3 % 2;
                    action = 2;
                }
                break;
            case -869156349:
                if ( str.equals( decryptString( "", 1 - (ViewConfiguration.getLongPressTimeout() >> 16) ).intern() ) ) {
                    action = 24;
                }
                break;
            case -1027873480:
                if ( str.equals( decryptWords( new int[]{}, (android.os.Process.myTid() >> 22) + 10 ).intern() ) ) {
                    action = 10;
                }
                break;
            case -1207642840:
                if ( str.equals( decryptWords( new int[]{}, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 15 ).intern() ) ) {
                    action = 6;
                }
                break;
            case -1295434132: {
                int[] iArr = {};
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if ( str.equals( decryptWords( iArr, 15 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) ).intern() ) ) {
                    action = 22;
                }
                break;
            }
            case -1448564938:
                // The empty string contains no '0', so indexOf returns -1 and the requested length
                // is 15 - (-1) = 16.
                if ( str.equals( decryptWords( new int[]{}, 15 - TextUtils.indexOf( "", '0' ) ).intern() ) ) {
                    action = 19;
                }
                break;
            case -1581443134:
                if ( str.equals( decryptString( "", 1 - (ViewConfiguration.getKeyRepeatDelay() >> 16) ).intern() ) ) {
                    action = 21;
                }
                break;
            case -1585083924:
                if ( str.equals( decryptWords( new int[]{}, TextUtils.indexOf( "", '0', 0, 0 ) + 16 ).intern() ) ) {
                    action = 4;
                }
                break;
            case -1616003519:
                // The same not-found result of -1 is negated here, giving decryptString a shift of
                // 1.
                if ( str.equals( decryptString( "", -TextUtils.indexOf( "", '0' ) ).intern() ) ) {
                    action = 3;
                }
                break;
            case -1670022962:
                // Color.alpha(0) reads the top byte of 0, which is 0, so the requested length is
                // 11.
                if ( str.equals( decryptWords( new int[]{}, Color.alpha( 0 ) + 11 ).intern() ) ) {
                    action = 20;
                }
                break;
            case -2061646392:
                if ( str.equals( decryptWords( new int[]{}, TextUtils.indexOf( "", "", 0, 0 ) + 12 ).intern() ) ) {
                    int i3 = flowCounter + 63;
                    flowIndex = i3 % 128;
                    action = i3 % 2 != 0 ? 95 : 12;
                }
                break;
            case -2118395364:
                if ( str.equals( decryptString( "", View.MeasureSpec.getSize( 0 ) + 1 ).intern() ) ) {
                    action = 7;
                }
                break;
            default:
                break;
        }
        // Even actions 0 to 22 are setters, odd actions 1 to 23 are getters, and 24 is toJson.
        // Setters break out of the switch, so execute returns null for them.
        switch ( action ) {
            case 0:
                // Only index 0 of the list is requested, as a String. Every setter action ignores
                // any further elements.
                setAdUnit( getArgument( list, 0, String.class ) );
                break;
            case 1:
                return getAdUnit();
            case 2:
                setNonce( getArgument( list, 0, String.class ) );
                break;
            case 3:
                return getNonce();
            case 4:
                setLaunchUrl( getArgument( list, 0, String.class ) );
                break;
            case 5:
                return getLaunchUrl();
            case 6:
                setAppName( getArgument( list, 0, String.class ) );
                break;
            case 7:
                return getAppName();
            case 8:
                setRegion( getArgument( list, 0, String.class ) );
                break;
            case 9:
                return getRegion();
            case 10:
                setOsVersion( getArgument( list, 0, String.class ) );
                break;
            case 11:
                return getOsVersion();
            case 12:
                setBundleId( getArgument( list, 0, String.class ) );
                break;
            case 13:
                return getBundleId();
            case 14:
                setDeviceModel( getArgument( list, 0, String.class ) );
                break;
            case 15:
                return getDeviceModel();
            case 16:
                setSdkVersion( getArgument( list, 0, String.class ) );
                break;
            case 17:
                return getSdkVersion();
            case 18:
                setPlatform( getArgument( list, 0, String.class ) );
                break;
            case 19:
                return getPlatform();
            case 20:
                setSessionId( getArgument( list, 0, String.class ) );
                break;
            case 21:
                return getSessionId();
            case 22:
                setEndpoint( getArgument( list, 0, String.class ) );
                break;
            case 23:
                return getEndpoint();
            case 24:
                // Action 24 returns a whole snapshot of the properties instead of a single field.
                return toJson();
            default:
                break;
        }
        return null;
    }
        /**
         * Turns the input into a char array and lets CharCipher.transform apply cipherKey and
         * shift to it. It then unmixes every character from index 4 onward and returns only those
         * characters.
         */
        private static String decryptString  (String encryptedInput, int shift) {
            String decryptedOutput;
            char[] transformedInput = encryptedInput != null ? encryptedInput.toCharArray() : null;
            // CharCipher.position and CharCipher.offset are static fields, so the lock stops
            // concurrent calls from overwriting each other's loop position.
            synchronized ( CharCipher.lock ) {
                char[] output = CharCipher.transform( cipherKey, transformedInput, shift );
                // The first four characters are never rewritten. They act as a repeating
                // four-character pad for the rest.
                CharCipher.position = 4;
                while ( CharCipher.position < output.length ) {
                    CharCipher.offset = CharCipher.position - 4;
                    // Worked example: at position 6 the offset is 2, so the character is XORed
                    // with output[2] and with 2 * cipherKey. The char cast then keeps only the low
                    // 16 bits of the result.
                    output[CharCipher.position] = (char) ((output[CharCipher.position] ^ output[CharCipher.position % 4]) ^ (CharCipher.offset * cipherKey));
                    CharCipher.position++;
                }
                // Characters 0 to 3 only served as the pad, so the result starts at index 4 and
                // holds output.length - 4 characters.
                decryptedOutput = new String( output, 4, output.length - 4 );
            }
            return decryptedOutput;
        }
    /**
     * Treats each pair of ints as one block with a 32-bit left half and a 32-bit right half. It
     * runs sixteen keyed rounds per block and writes four chars per block, then cuts the result to
     * outputLength. inputWords needs an even length because index + 1 is read, and outputLength
     * cannot exceed twice that length.
     */
    private static String decryptWords(int[] inputWords, int outputLength) {
        char[] decryptedBuffer = null;
        // BlockCipher.index, left and right are shared static fields, so the whole decode runs
        // under BlockCipher.lock.
        synchronized (BlockCipher.lock) {
            char[] inputBuffer = new char[4];
            // Each int yields two chars, so for example six ints form three blocks and fill a
            // twelve-char buffer.
            decryptedBuffer = new char[inputWords.length << 1];
            int[] schedule = roundKeys.clone();
            BlockCipher.index = 0;
            while (BlockCipher.index < inputWords.length) {
                // Each int is split into its high and low 16 bits. The next lines rebuild the same
                // two 32-bit halves from these unsigned chars.
                inputBuffer[0] = (char) (inputWords[BlockCipher.index] >> 16);
                inputBuffer[1] = (char) inputWords[BlockCipher.index];
                inputBuffer[2] = (char) (inputWords[BlockCipher.index + 1] >> 16);
                inputBuffer[3] = (char) inputWords[BlockCipher.index + 1];
                BlockCipher.left = (inputBuffer[0] << 16) + inputBuffer[1];
                BlockCipher.right = (inputBuffer[2] << 16) + inputBuffer[3];
                // expandKey receives the cloned schedule before and after every block, so any
                // change it makes lands on the copy and never on roundKeys.
                BlockCipher.expandKey(schedule);
                for (int round = 0; round < 16; round++) {
                    // One round XORs the left half with that round's key, passes it through
                    // BlockCipher.round and XORs the result into the right half. The halves then
                    // trade places.
                    BlockCipher.right = BlockCipher.round(BlockCipher.left ^= schedule[round]) ^ BlockCipher.right;
                    int temp = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = temp;
                }
                // Undoes the last round's swap, then whitens both halves with schedule entries 16
                // and 17, which come after the round keys 0 to 15.
                int swap = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = swap;
                BlockCipher.right = (swap ^ schedule[16]);
                BlockCipher.left = BlockCipher.left ^ schedule[17];
                final int finalLeft = BlockCipher.left;
                final int finalRight = BlockCipher.right;
                // The >>> shift avoids sign extension, and the char casts keep 16 bits either way,
                // splitting each half back into a high char and a low char.
                inputBuffer[0] = (char) (BlockCipher.left >>> 16);
                inputBuffer[1] = (char) BlockCipher.left;
                inputBuffer[2] = (char) (BlockCipher.right >>> 16);
                inputBuffer[3] = (char) BlockCipher.right;
                BlockCipher.expandKey(schedule);
                // index counts ints and steps by 2, so index << 1 is the char position. For
                // example, the block at index 2 fills chars 4 through 7.
                decryptedBuffer[BlockCipher.index << 1] = inputBuffer[0];
                decryptedBuffer[(BlockCipher.index << 1) + 1] = inputBuffer[1];
                decryptedBuffer[(BlockCipher.index << 1) + 2] = inputBuffer[2];
                decryptedBuffer[(BlockCipher.index << 1) + 3] = inputBuffer[3];
                BlockCipher.index += 2;
            }
            // Returning inside the synchronized block still releases the lock. The result keeps
            // only the first outputLength chars of the buffer.
            return new String(decryptedBuffer, 0, outputLength);
        }
    }

    // Called on a null receiver to raise a NullPointerException
    private int superHashCode() {
        return super.hashCode();
    }
}
