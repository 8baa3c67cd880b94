// Stand-in for Adobe AIR's com.adobe.fre.FREContext (ships only inside the AIR SDK): an extension context. Its
// activity is the host activity handed to AndroidActivityWrapper; status events it dispatches are delivered
// asynchronously, on the main thread, to the host's StatusEventListener, and kept until the host sets one.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    /** The host's receiver of status events (AIR turns them into StatusEvents for ActionScript). */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    private final List<String[]> pendingEvents = new ArrayList<>();
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        return wrapper == null ? null : wrapper.getActivity();
    }

    public void dispatchStatusEventAsync(final String code, final String level) {
        if (code == null || level == null) {
            throw new IllegalArgumentException("code and level are required");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(code, level);
            }
        });
    }

    /** Called by the host: where this context's status events go (the ones kept so far are delivered at once). */
    public void setStatusEventListener(StatusEventListener listener) {
        statusEventListener = listener;
        List<String[]> kept = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        for (String[] event : kept) {
            deliver(event[0], event[1]);
        }
    }

    private void deliver(String code, String level) {
        if (statusEventListener == null) {
            pendingEvents.add(new String[] {code, level});
        } else {
            statusEventListener.onStatusEvent(this, code, level);
        }
    }
}
