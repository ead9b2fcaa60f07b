package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Action run when the receiver finds no connection:
 * clears its connection flag and then stops it.
 */
final class ConnectionReceiver$4$5 extends Action {
    private ConnectionReceiver$4 owner;
    ConnectionReceiver$4$5(ConnectionReceiver$4 outer) {
        super();
        owner = outer;
    }
    @Override
    public final void run() {
        ConnectionReceiver.access$47600(owner.receiver, false);
        owner.receiver.stop();
    }
}
