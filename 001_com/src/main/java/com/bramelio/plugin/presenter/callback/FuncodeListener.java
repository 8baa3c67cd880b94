/*
 * Single-method callback that hands a finished PayResult to whoever implements it.
 */
package com.bramelio.plugin.presenter.callback;

import com.bramelio.plugin.data.model.result.PayResult;

public interface FuncodeListener {

    void onResult(PayResult result);

}
