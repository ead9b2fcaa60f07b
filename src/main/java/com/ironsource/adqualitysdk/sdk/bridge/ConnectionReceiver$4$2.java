package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Action run when the received intent reports no connection:
 * stops the receiver and then clears its connection flag.
 */
final class ConnectionReceiver$4$2 extends Action {
    private ConnectionReceiver$4 owner;

    ConnectionReceiver$4$2(ConnectionReceiver$4 outer) {
        super();
        owner = outer;
    }

    @Override
    public final void run() {
        owner.receiver.stop();
        ConnectionReceiver.access$47600(owner.receiver, false);
    }
}
