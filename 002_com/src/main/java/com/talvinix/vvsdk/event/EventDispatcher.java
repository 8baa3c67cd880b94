/*
 * Wraps one reflected method and its target so an event can invoke the method later. The target is
 * held weakly, and whether the method is static or takes parameters is worked out once at
 * construction.
 */
package com.talvinix.vvsdk.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class EventDispatcher implements IEventDispatcher {
    private WeakReference<Object> eventReceiverRef;
    private boolean isMethodStatic;
    private boolean isNotMethodParams;
    private Method method;

    EventDispatcher(Object target, Method method) {
        this.eventReceiverRef = new WeakReference<Object>(target);
        this.method = method;
        this.method.setAccessible(true);
        this.isMethodStatic = Modifier.isStatic(this.method.getModifiers());
        Class<?>[] argTypes = this.method.getParameterTypes();
        this.isNotMethodParams = argTypes == null || argTypes.length == 0;
    }

    @Override
    public boolean dispatch(Object... params) {
        boolean dispatched = false;
        try {
            if (this.isMethodStatic) {
                // A method with no parameters is called without the published params, so a no-arg
                // subscriber ignores them.
                if (this.isNotMethodParams) {
                    this.method.invoke(null);
                } else {
                    this.method.invoke(null, params);
                }
                dispatched = true;
            } else if (this.eventReceiverRef.get() != null) {
                if (this.isNotMethodParams) {
                    this.method.invoke(this.eventReceiverRef.get());
                } else {
                    this.method.invoke(this.eventReceiverRef.get(), params);
                }
                dispatched = true;
            }
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        // Returns false when an instance target has been collected or the call threw one of the
        // caught exceptions. An exception thrown inside the subscriber arrives as
        // InvocationTargetException, so it also yields false.
        return dispatched;
    }
}
