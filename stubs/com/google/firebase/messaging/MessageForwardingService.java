// Stand-in for Firebase Messaging's MessageForwardingService (push service): keeps the intents it
// is handed, in order, for tests to read.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MessageForwardingService {
    public static final List<Intent> enqueued = new ArrayList<>();

    public static void enqueueWork(Context context, Intent intent) {
        enqueued.add(intent);
    }
}
