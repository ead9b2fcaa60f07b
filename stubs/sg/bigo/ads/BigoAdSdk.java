// Stand-in for the Bigo ad SDK: keeps the consent it is given, per kind, for tests to read.
package sg.bigo.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class BigoAdSdk {
    public static final Map<ConsentOptions, Boolean> userConsent = new EnumMap<>(ConsentOptions.class);

    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        userConsent.put(option, consent);
    }
}
