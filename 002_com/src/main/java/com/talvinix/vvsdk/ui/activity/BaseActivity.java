/*
 * Base FragmentActivity that logs each lifecycle callback with the concrete class name and removes
 * the title bar. It also locks orientation to sensor landscape or sensor portrait from the
 * auto-login config flag, and drops the transition animation on finish.
 */
package com.talvinix.vvsdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.Logger;

/**
 * 自定义Activity => 给Activity添加默认行为(如: 屏幕方向、无标题、生命周期日志等)
 */
public class BaseActivity extends FragmentActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.info("---------" + getClass().getSimpleName() + " onCreate()");
    try { // 设置屏幕方向为横屏sensor或竖屏sensor
      setRequestedOrientation(
          AppConfig.isAutoLoginEnabled() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
              : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Subclasses must call super.onCreate before setContentView, because requestWindowFeature
    // fails once content has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  public void finish() {
    super.finish();
    // Passing 0, 0 removes the closing transition for every activity built on this class.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.info("-----生命周期----" + getClass().getSimpleName() + " onResume()");
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Logger.info("-----生命周期----" + getClass().getSimpleName() + " onRestart()");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Logger.info("-----生命周期----" + getClass().getSimpleName() + " onStart()");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.info("-----生命周期----" + getClass().getSimpleName() + " onStop()");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.info("----生命周期-----" + getClass().getSimpleName() + " onPause()");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.info("-----生命周期----" + getClass().getSimpleName() + " onDestroy()");
  }
}
