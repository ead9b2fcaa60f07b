/*
 * Checks the action of a received intent and posts one of three receiver actions through
 * TaskDispatcher, so the receiver's flag and its start or stop calls happen there rather than
 * inside run. A true boolean extra posts the stop-then-clear action. Otherwise the receiver's own
 * check against the context picks the set-then-start or clear-then-stop action. Any Exception is
 * passed to ErrorReporter with false and is not rethrown.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * Checks a received intent and posts the matching connection action.
 */
final class ConnectionReceiver$4 extends Action {
    /**
     * Left non-private so the posted actions can reach the receiver through their owner.
     */
    final ConnectionReceiver receiver;
    private Intent intent;
    private Context context;

    ConnectionReceiver$4(ConnectionReceiver connectionReceiver, Intent intent, Context context) {
        receiver = connectionReceiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            String action = intent.getAction();
            float length = PointF.length(0.0F, 0.0F);
            // PointF.length(0, 0) is 0, so the ternary passes key 0.
            if (action.equals(decodeString("", (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                Logger.info(ConnectionReceiver.access$36400(), decodeString("", ViewConfiguration.getPressedStateDuration() >> 16).intern());
                // The extra defaults to false when absent, which leads on to the receiver's own
                // check.
                boolean noConnection = intent.getBooleanExtra(decodeString("", View.resolveSizeAndState(0, 0, 0)).intern(), false);
                if (noConnection) {
                    Logger.info(ConnectionReceiver.access$36400(), decodeString("", ViewConfiguration.getMaximumDrawingCacheSize() >> 24).intern());
                    TaskDispatcher.post(new ConnectionReceiver$4$2(this));
                    // Returning here skips that check, so only one action is posted.
                    return;
                }

                boolean isConnected = ConnectionReceiver.access$49100(
                        receiver, context);
                if (isConnected) {
                    TaskDispatcher.post(new ConnectionReceiver$4$1(this));
                } else {
                    TaskDispatcher.post(new ConnectionReceiver$4$5(this));
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(ConnectionReceiver.access$36400(), decodeString("", ExpandableListView.getPackedPositionGroup(0L)).intern(), e, false);
        }
    }

    /**
     * Runs under CharCipher.lock because index and offset are shared statics. The first four
     * transformed chars key the rest and are dropped. For a six-char array, chars 4 and 5 are
     * XORed with chars 0 and 1 and with offset times seed, 0 and then seed, giving two chars.
     */
    private static String decodeString(String src, int key) {
        char[] srcChars = (src == null) ? null : src.toCharArray();
        char[] dstChars;

        synchronized (CharCipher.lock) {
            dstChars = CharCipher.transform(seed, srcChars, key);
            CharCipher.index = 4;

            while (CharCipher.index < dstChars.length) {
                CharCipher.offset = CharCipher.index - 4;

                dstChars[CharCipher.index] =
                        (char) (dstChars[CharCipher.index]
                                ^ dstChars[CharCipher.index % 4]
                                ^ (CharCipher.offset * seed));
                CharCipher.index++;
            }

            return new String(dstChars, 4, dstChars.length - 4);
        }
    }

    private static long seed = -39966568424095470L;
}
