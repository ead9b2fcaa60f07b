package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Action run when the receiver finds a connection: updates the
 * receiver's connection flag and starts it.
 */
final class ConnectionReceiver$4$1 extends Action {
    private ConnectionReceiver$4 owner;
    ConnectionReceiver$4$1(ConnectionReceiver$4 outer) {
        super();
        owner = outer;
    }
    @Override
    public final void run() {
        ConnectionReceiver.access$47600(owner.receiver, true);
        owner.receiver.start();
    }
}
