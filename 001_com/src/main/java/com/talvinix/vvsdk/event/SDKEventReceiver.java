/*
 * Receiver base that makes handle final, so subclasses react to events only through @Subscribe
 * methods.
 */
package com.talvinix.vvsdk.event;

public class SDKEventReceiver extends BaseReceiver {

    @Override
    protected final boolean handle(int id, Object... params) {
        return super.handle(id, params);
    }
}
