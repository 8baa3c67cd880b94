/*
 * Tracks a polling status and an enabled flag in static fields and keeps a list of message
 * listeners without duplicates. reset, which logout calls, restores the starting status and
 * re-enables polling.
 */
package com.talvinix.vvsdk.session;

import java.util.ArrayList;

public class MessagePoller {
    /**
     * 2 is the starting value and the one reset restores; isActive reports true only for 1.
     */
    private static int status = 2;
    private static int lastStatus = status;
    private static boolean enabled = true;
    private static ArrayList<MessageChangedListener> messageListeners = new ArrayList<>();

    public interface MessageChangedListener {
    }

    public static void addMessageChangedListener(MessageChangedListener listener) {
        // Null listeners and listeners already registered are ignored.
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public static void removeMessageChangedListener(MessageChangedListener listener) {
        try {
            messageListeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isActive() {
        return status == 1;
    }

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        // Re-enabling requests a retry with no delay and a 120000 ms interval.
        enabled = true;
        scheduleRetry(0L, 120000L);
    }

    /**
     * Registered listeners are kept across a reset.
     */
    public static void reset() {
        status = 2;
        lastStatus = status;
        enabled = true;
    }

    public static void scheduleRetry(long delayMillis, long intervalMillis) {
    }
}
