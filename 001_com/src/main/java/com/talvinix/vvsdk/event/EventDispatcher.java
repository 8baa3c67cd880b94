/*
 * Reflective invoker binding one subscriber method to its receiver, held weakly so the dispatcher
 * does not keep the receiver alive. Static methods are called with no target; methods with no
 * parameters are called without the event arguments, others get them as passed. dispatch returns
 * false when the receiver has been collected or the reflective call throws, and swallows that
 * exception.
 */
package com.talvinix.vvsdk.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 事件分发器
 */

public class EventDispatcher implements IEventDispatcher {

    private WeakReference<Object> eventReceiverRef;
    private Method method;
    private boolean isMethodStatic;

    private boolean isNotMethodParams;

    EventDispatcher(Object eventReceiver, Method method) {
        this.eventReceiverRef = new WeakReference<>(eventReceiver);
        this.method = method;
        // Lets private subscriber methods be invoked.
        this.method.setAccessible(true);
        isMethodStatic = Modifier.isStatic(this.method.getModifiers());
        Class<?>[] paramTypes = this.method.getParameterTypes();
        isNotMethodParams = paramTypes == null || paramTypes.length == 0;
    }

    @Override
    public boolean dispatch(Object... args) {
        try {
            if (isMethodStatic) {
                if (isNotMethodParams) {
                    method.invoke(null);
                } else {
                    method.invoke(null, args);
                }
            } else {
                if (eventReceiverRef.get() == null)
                    return false;

                if (isNotMethodParams) {
                    method.invoke(eventReceiverRef.get());
                } else {
                    // The arguments must match the method's parameter count and types; a mismatch
                    // throws IllegalArgumentException and dispatch returns false.
                    method.invoke(eventReceiverRef.get(), args);
                }
            }
            return true;
        } catch (IllegalAccessException | IllegalArgumentException |InvocationTargetException e) {
            return false;
        }
    }
}
