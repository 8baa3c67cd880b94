package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * 协议更新弹窗(H5): 登录前展示更新后的用户协议、隐私协议; 关闭后 SdkImpl 保存协议版本并继续登录
 */
public class AtyPopupH5 extends AtyBaseWithNoFlow {

  public static void start(Activity activity, int type, String url) {
    AtyMLH5.start(activity, AtyPopupH5.class, type, url);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId(this, "ml_activity_h5_popup"));
    if (savedInstanceState == null) {
      AtyMLH5.addH5Fragment(this, getIntent().getExtras());
    }
  }
}
