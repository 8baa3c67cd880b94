/*
 * Singleton publisher that logs each event id and passes it to every live BaseReceiver through one
 * visitor, which scans a receiver's subscriptions on its first visit and then calls handle.
 */
package com.talvinix.vvsdk.event;

import com.talvinix.vvsdk.util.Logger;

public class EventPublisher implements IEventPublisher {

    private static EventPublisher instance = new EventPublisher();

    public static EventPublisher instance() {
        return instance;
    }

    private BaseReceiver.Visitor<BaseReceiver> mVisitor = new BaseReceiver.Visitor<BaseReceiver>() {
        @Override
        public void visit(BaseReceiver receiver, int event, Object... params) {
            if (!receiver.hasScaned())  {
                receiver.scanSubscriber(receiver);
            }
            // An id with no subscriber is ignored.
            receiver.handle(event, params);
        }
    };

    @Override
    public void publish(int event, Object... params) {
        Logger.info("publish event id:" + event);
        BaseReceiver.accept(mVisitor, event, params);
    }
}
