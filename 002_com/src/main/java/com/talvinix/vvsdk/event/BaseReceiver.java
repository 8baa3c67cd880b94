/*
 * Implements the receiving side of an in-process event bus. At construction each instance puts a
 * weak reference to itself into one shared static list. On first delivery its Subscribe-annotated
 * methods are scanned by reflection into a map from event id to dispatcher. EventPublisher walks
 * the list through accept, which prunes entries whose receivers were garbage collected, and then
 * calls handle to run the mapped method. Subclasses need no explicit registration; detach removes
 * an instance from delivery.
 */
package com.talvinix.vvsdk.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基类，支持此观察者模式的类可继承该类即可
 */

public abstract class BaseReceiver {
    /**
     * New receivers are inserted at index 0, so accept visits them first. The copy-on-write list
     * lets iteration continue while receivers are added or removed.
     */
    static CopyOnWriteArrayList<WeakReference<BaseReceiver>> mContainer = new CopyOnWriteArrayList<WeakReference<BaseReceiver>>();

    private boolean mScaned = false;
    private WeakReference<BaseReceiver> mThisWeakRef;
    protected Map<Integer, IEventDispatcher> mEvents;

    public BaseReceiver() {
        mEvents = new ConcurrentHashMap<Integer, IEventDispatcher>();
        mThisWeakRef = new WeakReference<BaseReceiver>(this);
        mContainer.add(0, mThisWeakRef);
    }

    public void detach() {
        mContainer.remove(mThisWeakRef);
    }

    void scanSubscriber(Object target) {
        List<Method> methods = searchDeclaredMethods(getClass(), BaseReceiver.class);
        if (methods == null || methods.isEmpty()) {
            mScaned = true;
            return;
        }
        for (Method method : methods) {
            Subscribe annotaiton = method.getAnnotation(Subscribe.class);
            if (annotaiton == null) {
                continue;
            }
            int[] events = annotaiton.event();
            IEventDispatcher action = new EventDispatcher(target, method);
            for (int event : events) {
                // When two methods subscribe to the same event, the first one found keeps it.
                // Subclass methods come before superclass ones, and order within a class is
                // whatever reflection returns.
                if (!this.mEvents.containsKey(event)) {
                    this.mEvents.put(event, action);
                }
            }
        }
        mScaned = true;
        return;
    }

    private static List<Method> searchDeclaredMethods(Class<?> cls, Class<?> clsStop) {
        List<Method> methods = null;
        // Walks from the runtime class up to, but not including, BaseReceiver. It collects methods
        // of every visibility, because getDeclaredMethods skips inherited ones.
        while (cls != clsStop) {
            Method[] decMethods = cls.getDeclaredMethods();
            if (decMethods != null && decMethods.length > 0) {
                if (methods == null) {
                    methods = new ArrayList<Method>(decMethods.length);
                }
                methods.addAll(Arrays.asList(decMethods));
            }
            cls = cls.getSuperclass();
        }
        return methods == null ? Collections.<Method> emptyList() : methods;
    }

    boolean hasScaned() {
        return this.mScaned;
    }

    protected boolean handle(int eventID, Object... params) {
        IEventDispatcher event = this.mEvents.get(eventID);
        if (event == null) {
            return false;
        }
        event.dispatch(params);
        return true;
    }

    interface Visitor<T> {
        void visit(T container, int eventID, Object... params);
    }

    static <T> void accept(Visitor<T> visitor, int eventID, Object... params) {
        Collection<WeakReference<BaseReceiver>> refs = null;
        for (WeakReference<BaseReceiver> ref : mContainer) {
            BaseReceiver ins = ref.get();
            // Cleared references are gathered here and removed in one call after the loop.
            if (ins == null) {
                if (refs == null) {
                    refs = new ArrayList<WeakReference<BaseReceiver>>();
                }
                refs.add(ref);
                continue;
            }
            visitor.visit((T) ins, eventID, params);
        }
        if (refs != null) {
            mContainer.removeAll(refs);
        }
    }
}
