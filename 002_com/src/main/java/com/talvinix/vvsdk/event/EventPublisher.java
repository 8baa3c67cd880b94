/*
 * Singleton entry point that sends an event id and its arguments to every live BaseReceiver
 * through a visitor.
 */
package com.talvinix.vvsdk.event;

import com.talvinix.vvsdk.util.Logger;

public class EventPublisher implements IEventPublisher {
    private static EventPublisher instance = new EventPublisher();

    public static EventPublisher instance() {
        return instance;
    }

    @Override
    public void publish(int eventID, Object... params) {
        Logger.info("publish event id:" + eventID);
        BaseReceiver.accept(mVisitor, eventID, params);
    }

    private BaseReceiver.Visitor<BaseReceiver> mVisitor = new BaseReceiver.Visitor<BaseReceiver>() {
        @Override
        public void visit(BaseReceiver receiver, int eventID, Object... params) {
            // Scanning happens lazily on the first event a receiver sees, whatever its id;
            // afterwards the matching method, if any, is invoked.
            if (!receiver.hasScaned()) {
                receiver.scanSubscriber(receiver);
            }
            receiver.handle(eventID, params);
        }
    };
}
