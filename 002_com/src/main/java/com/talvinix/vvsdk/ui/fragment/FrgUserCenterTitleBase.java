package com.talvinix.vvsdk.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * 用户中心页面的基础Fragment: 标题栏(标题、返回)、返回处理、关闭用户中心
 */
public class FrgUserCenterTitleBase extends FrgBase {

    protected Activity hostActivity;
    protected View titleBar;
    protected TextView titleView;
    protected View backButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * 初始化标题栏
     *
     * @param root     页面根View
     * @param titleKey 标题的字符串资源名(为空则不设置)
     * @param showBack 是否显示返回按钮
     */
    protected void initTitle(View root, String titleKey, boolean showBack) {
        titleBar = root.findViewById(ResourceUtil.getIdResource("lyt_title"));
        titleView = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_title"));
        backButton = root.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        if (!TextUtils.isEmpty(titleKey)) {
            titleView.setText(ResourceUtil.getString3(titleKey));
        }
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });
    }

    protected void setupTitle(View root, String titleKey, boolean showBack) {
        initTitle(root, titleKey, showBack);
    }

    protected void setTitle(View root, String titleKey, boolean showBack) {
        initTitle(root, titleKey, showBack);
    }

    protected void initTitleBar(View root, String titleKey, boolean showBack) {
        initTitle(root, titleKey, showBack);
    }

    protected void initViews(View root, String titleKey, boolean showBack) {
        initTitle(root, titleKey, showBack);
    }

    // 标题栏返回, 子类按需覆盖其中一步
    protected void onTitleBack() {
        onBackButtonClicked();
    }

    protected void onBackButtonClicked() {
        onBackButtonClicked2();
    }

    protected void onBackButtonClicked2() {
        resetAndBack();
    }

    protected void resetAndBack() {
        closeSelf();
    }

    /**
     * 关闭当前页: 交给Activity的返回处理(嵌套页面由用户中心回退到上一页)
     */
    protected void closeSelf() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 关闭用户中心
     */
    protected void closeUserCenter() {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void close() {
        closeUserCenter();
    }
}
