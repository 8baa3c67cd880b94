/*
 * Forwards the dialog's confirm press to the owning ForcedExitRunnable, whose exitApp publishes
 * the exit event and kills the process.
 */
package com.talvinix.vvsdk.session;

import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;

class ExitDialogListener extends CommonTipDialog.ButtonListener {
    final ForcedExitRunnable outer;

    ExitDialogListener(ForcedExitRunnable runnable) {
        outer = runnable;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        outer.exitApp();
    }
}
