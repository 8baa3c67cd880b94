/*
 * Base for the SDK's popups. show goes through canShow, which refuses to display the dialog when
 * its activity is finishing. Dialogs not marked managed call FlowController on the game activity
 * when they are shown, hidden or dismissed.
 */
package com.talvinix.vvsdk.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.util.Logger;

public class BaseDialog extends Dialog {

    /**
     * When true, show, hide and dismiss leave FlowController alone; the bind-phone dialogs set it
     * in their constructors.
     */
    private boolean managed = false;

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    @Override
    public void show() {
        // FlowController is consulted only when the dialog was actually shown; a refusal from
        // canShow skips it.
        if (canShow()) {
            if (!managed) {
                FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
            }
        }
    }

    private boolean isActivityClosing() {
        Context context = getContext();
        if (context == null) {
            return true;
        }

        // Unwraps a single ContextWrapper layer only, so an Activity nested deeper is not found
        // and the context counts as not closing.
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Logger.info(context.getClass().getSimpleName() + "关闭中,取消显示");
            return true;
        }

        return false;
    }

    /**
     * 方便子类自己调用 super.show()
     * 展示Dialog
     */
    public boolean canShow() {
        if (isActivityClosing()) {
            return false;
        }

        // Returns true only after the window was shown; subclasses override canShow to prepare
        // text and then call super.
        super.show();
        return true;
    }

    @Override
    public void hide() {
        super.hide();

        if (!managed) {
            FlowController.getInstance().showFlowIfIdle(ActivityTracker.getGameActivity());
        }
    }

    @Override
    public void dismiss() {
        // Calls dismissSafely first, so when the activity is finishing nothing is dismissed, but
        // FlowController is still notified for an unmanaged dialog.
        dismissSafely();
        if (!managed) {
            FlowController.getInstance().showFlowIfIdle(ActivityTracker.getGameActivity());
        }
    }

    public void dismissSafely() {
        if (isActivityClosing()) {
            return;
        }
        super.dismiss();
    }
}
