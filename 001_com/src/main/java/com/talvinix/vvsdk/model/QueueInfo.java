/*
 * Queue status holder with a state code, a message, a count and a position, all filled through
 * setters.
 */
package com.talvinix.vvsdk.model;

public class QueueInfo {

    private int state;
    private String message;
    private int count;

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * True only when state is exactly 1. The default 0 and every other code count as inactive.
     */
    public boolean isActive() {
        return state == 1;
    }
}
