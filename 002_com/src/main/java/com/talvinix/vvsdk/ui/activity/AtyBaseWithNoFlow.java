package com.talvinix.vvsdk.ui.activity;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.floating.FlowController;

/**
 * 不显示悬浮窗的Activity(用户中心、H5、公告等): 显示时收起悬浮窗,
 * 回到游戏Activity时由 ActivityTracker 重新显示
 */
public class AtyBaseWithNoFlow extends BaseActivity {

  @Override
  protected void onResume() {
    super.onResume();
    FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
  }
}
