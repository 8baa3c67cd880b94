/*
 * Base activity for the payment screens. setup() registers the instance in a static map keyed by
 * class and makes it the current presenter in PluginContext. It then shows a loading dialog and
 * runs the subclass hooks initHelper, readParams and initLayout in that order. finishAll()
 * finishes every registered presenter. onDestroy dismisses the dialog, clears the paying flag and
 * calls releaseResources.
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;

import com.bramelio.plugin.core.Debug;
import com.bramelio.plugin.dialog.DefaultLoadingDialog;
import com.bramelio.plugin.dialog.LoadingDialog;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.presenter.callback.FuncodeListener;
import com.bramelio.plugin.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BasePresenter extends Activity implements FuncodeListener {
    // Open presenters keyed by their class, finished together by finishAll()
    private static HashMap presenters = new HashMap(3);
    protected LoadingDialog checker = null;

    /**
     * Subclasses call this from onCreate. initSecurityCheck must run before initHelper because
     * helpers such as PayMethodActivity's receive the checker dialog when they are built.
     */
    protected void setup() {
        presenters.put(this.getClass(), this);
        PluginContext.getInstance().setPresenter(this);
        initSecurityCheck();
        initHelper();
        readParams();
        initLayout();
        overridePendingTransition(0, 0);
        if (Debug.enabled) {
            DebugUtils.getInstance(this).inspect(this);
        }
    }

    /**
     * Uses the dialog supplied through PluginContext when one is set, and otherwise a
     * DefaultLoadingDialog.
     */
    protected void initSecurityCheck() {
        if (PluginContext.getInstance().getLoadingDialog() == null) {
            checker = new DefaultLoadingDialog(this);
        } else {
            checker = PluginContext.getInstance().getLoadingDialog();
        }
        checker.setLoadingMessage("安全环境扫描");
        checker.showLoading();
    }

    protected abstract void initHelper();

    public abstract void readParams();

    public abstract void initLayout();

    /**
     * Finishes each presenter in the map, then empties it so a later setup starts from none. A
     * second presenter of the same class replaces the first in the map, so only the newer one is
     * finished here.
     */
    public void finishAll() {
        for (Map.Entry stringBasePresenterEntry : (Set<Map.Entry>) BasePresenter.presenters
                .entrySet()) {
            LogUtils.log("销毁"
                    + ((BasePresenter) ((Map.Entry) stringBasePresenterEntry).getValue())
                    .getLocalClassName());
            ((BasePresenter) ((Map.Entry) stringBasePresenterEntry).getValue()).finish();
        }
        BasePresenter.presenters.clear();
    }

    protected void onDestroy() {
        if (checker != null) {
            checker.dismissLoading();
        }
        PluginContext.getInstance().setPaying(false);
        releaseResources();
        super.onDestroy();
    }

    public abstract void releaseResources();
}
