/*
 * Annotation-driven event receiver registry. Each receiver registers itself at construction in a
 * static list of weak references, newest first. EventPublisher walks that list through accept; on
 * a receiver's first visit its @Subscribe methods are scanned into a map from event id to
 * dispatcher, then handle runs the match. Cleared references are pruned after each walk, and
 * detach removes a receiver at once.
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

@SuppressWarnings("unchecked")
public abstract class BaseReceiver {

    /**
     * Copy-on-write, so accept can iterate while receivers are created or detached; new receivers
     * go to index 0, so the most recent is visited first.
     */
    static CopyOnWriteArrayList<WeakReference<BaseReceiver>> mContainer = new CopyOnWriteArrayList<>();
    /**
     * The exact object put in the list, so detach can remove it; WeakReference compares by
     * identity.
     */
    private WeakReference<BaseReceiver> mThisWeakRef;
    private boolean mScaned = false;

    protected Map<Integer, IEventDispatcher> mEvents =
            new ConcurrentHashMap<>();

    public BaseReceiver() {
        mThisWeakRef = new WeakReference<BaseReceiver>(this);
        mContainer.add(0, mThisWeakRef);
    }

    public void detach() {
        mContainer.remove(mThisWeakRef);
    }

    @SuppressWarnings("rawtypes")
    void scanSubscriber(Object receiver) {
        // Only methods declared from the runtime class up to, but not including, BaseReceiver are
        // searched; receiver is the object the dispatchers will call.
        List<Method> methods = searchDeclaredMethods(
                this.getClass(), BaseReceiver.class);
        if (methods == null || methods.isEmpty()) {
            mScaned = true;
            return;
        }
        for (Method method : methods) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                int[] events = subscribe.event();
                EventDispatcher eventDispatcher = new EventDispatcher(receiver, method);
                for (int event : events) {
                    // First mapping wins: subclass methods are met before superclass ones, so a
                    // subclass subscriber shadows an inherited one for the same id; within one
                    // class the order is whatever reflection returns.
                    if (!mEvents.containsKey(event)) {
                        mEvents.put(event, eventDispatcher);
                    }
                }
            }
        }
        mScaned = true;
    }

    private static List<Method> searchDeclaredMethods(Class<?> clazz,
                                                      Class<?> excludeSuperclass) {
        List<Method> methods = null;
        Class<?> _clz = clazz;
        // Expects clazz to descend from excludeSuperclass, whose arrival ends the walk.
        while (_clz != excludeSuperclass) {
            Method[] declaredMethods = _clz.getDeclaredMethods();
            if (declaredMethods != null && declaredMethods.length > 0) {
                if (methods == null)
                    methods = new ArrayList<>(declaredMethods.length);
                methods.addAll(Arrays.asList(declaredMethods));
            }
            _clz = _clz.getSuperclass();
        }

        return methods == null ? Collections.<Method>emptyList() : methods;
    }

    boolean hasScaned() {
        return mScaned;
    }

    /**
     * Returns false only when no subscriber is mapped to id; the dispatcher's own result is
     * dropped, so true means a method was found, not that it ran.
     */
    protected boolean handle(int id, Object... params) {
        IEventDispatcher eventDispatcher = mEvents.get(id);
        if (eventDispatcher == null)
            return false;

        eventDispatcher.dispatch(params);

        return true;
    }

    /**
     * Casts each live receiver to the visitor's type unchecked; cleared references are gathered
     * and removed in one removeAll after the loop, so the copy-on-write list is copied once.
     */
    static <T> void accept(Visitor<T> visitor, int event, Object... params) {
        Collection<WeakReference<BaseReceiver>> disArray = null;
        for (WeakReference<BaseReceiver> weakRef : mContainer) {
            BaseReceiver ref = weakRef.get();
            if (ref != null) {
                T obj = (T) ref;
                visitor.visit(obj, event, params);
            } else {
                if (disArray == null) {
                    disArray = new ArrayList<>();
                }
                disArray.add(weakRef);
            }
        }

        if (disArray != null) {
            mContainer.removeAll(disArray);
        }
    }

    interface Visitor<T> {
        void visit(T item, int event, Object... params);
    }
}
