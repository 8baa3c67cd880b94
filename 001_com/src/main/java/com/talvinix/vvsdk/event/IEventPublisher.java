/*
 * Contract for broadcasting an event id with arguments to subscribers.
 */
package com.talvinix.vvsdk.event;

public interface IEventPublisher {
    void publish(int event, Object... params);
}
