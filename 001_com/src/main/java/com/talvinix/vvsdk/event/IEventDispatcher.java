/*
 * Contract for invoking one subscriber with event arguments and reporting whether the call ran.
 */
package com.talvinix.vvsdk.event;

interface IEventDispatcher {
    boolean dispatch(Object... args);
}
