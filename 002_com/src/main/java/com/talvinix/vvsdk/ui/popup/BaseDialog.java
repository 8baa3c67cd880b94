/*
 * Shows a dialog only while its hosting activity is not finishing, and optionally tells the
 * floating-flow controller when the dialog appears or goes away. Showing goes through canShow,
 * which does the real super.show(). When the dialog is not managed, show then asks FlowController
 * to show its cached flow, and hide or dismiss ask it to show a flow if idle. Subclasses that call
 * setManaged(true) handle that ordering themselves.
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

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Defaults to false, so show, hide and dismiss all notify FlowController unless a subclass
     * opts out.
     */
    private boolean managed = false;  // if true this dialog showing order has been managed by yourself.

    public void setManaged(boolean value) {
        this.managed = value;
    }

    @Override
    public void show() {
        if (canShow()) {
            // 未受理,才执行
            if (!managed) {
                FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
            }
        }
    }

    /**
     * Only one ContextWrapper layer is unwrapped before the Activity check. A null context counts
     * as closing, so nothing is shown or dismissed.
     */
    private boolean isActivityClosing() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Logger.info(context.getClass().getSimpleName() + "关闭中,取消显示");
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, this also shows the dialog when it returns true, so callers must not call
     * show() again after it. It returns false without showing when the activity is finishing.
     */
    public boolean canShow() {
        if (isActivityClosing()) {
            return false;
        }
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
        dismissSafely();
        if (!managed) {
            FlowController.getInstance().showFlowIfIdle(ActivityTracker.getGameActivity());
        }
    }

    /**
     * Skips the platform dismiss while the activity is finishing or the context is null. It never
     * notifies FlowController.
     */
    public void dismissSafely() {
        if (isActivityClosing()) {
            return;
        }
        super.dismiss();
    }
}
