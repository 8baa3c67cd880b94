package com.talvinix.vvsdk.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 登录注册、用户中心页面的基础Fragment: 持有宿主Activity
 */
public class FrgBase extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 登录成功后关闭登录界面
     */
    public void onLoginRefresh() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
