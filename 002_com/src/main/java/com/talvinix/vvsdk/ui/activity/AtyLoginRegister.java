/*
 * Hosts the login, registration, quick registration, password recovery and account history screens
 * in one container view. onCreate builds the inner FragmentController, looks up the container id,
 * sets the layout and shows the login screen. The controller keeps one fragment instance per
 * screen and records the visible one in currentFragment. Back presses and activity results are
 * routed through the controller, so login acts as the base screen: pressing back on login never
 * closes the activity, and activity results reach only the login fragment.
 */
package com.talvinix.vvsdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.ui.fragment.FrgForgetPassword;
import com.talvinix.vvsdk.ui.fragment.FrgHistoryAccountList;
import com.talvinix.vvsdk.ui.fragment.FrgLogin;
import com.talvinix.vvsdk.ui.fragment.FrgQuickRegister;
import com.talvinix.vvsdk.ui.fragment.FrgRegister;
import com.talvinix.vvsdk.util.ActivityUtil;
import com.talvinix.vvsdk.util.KeyboardUtils;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;

/**
 * 登录、注册、快速注册、忘记密码、历史账号 等子页面的容器
 */
public class AtyLoginRegister extends BaseActivity {

  /**
   * Shared by the overrides below; getController creates it on first use, so it is never null
   * after that call.
   */
  private FragmentController controller;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    controller = getController();
    // The constructor has already tried this lookup, so the call only does work if that first
    // attempt left containerId null.
    controller.findContainer();
    setContentView(ResourceUtil.getLayoutId(this, "ml_aty_login_register"));
    // Login is shown without a back stack entry, so it becomes the bottom screen that every other
    // screen pops back to.
    controller.showLogin();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The keyboard is hidden on each touch start, and the event is still passed on, so views get
    // their normal touch handling.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      KeyboardUtils.hideKeyboard(this);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.info("onActivityResult");
    getController().dispatchActivityResult(requestCode, resultCode, data);
  }

  public FragmentController getController() {
    if (controller == null) {
      controller = new FragmentController();
    }
    return controller;
  }

  public static void start(Context context) {
    ActivityUtil.startActivity(context, AtyLoginRegister.class);
  }

  @Override
  public void onBackPressed() {
    // super is not called, so the activity is not closed here; the controller alone decides what
    // back does.
    getController().handleBack();
  }

  public class FragmentController {

    /**
     * This stays null until the lookup of "fly_container" succeeds.
     */
    private Integer containerId;
    /**
     * handleBack and dispatchActivityResult compare this by identity against loginFragment.
     */
    private Fragment currentFragment = null;
    private FrgLogin               loginFragment          = null;
    private FrgRegister            registerFragment       = null;
    private FrgForgetPassword      forgetPasswordFragment = null;
    private FrgQuickRegister quickRegisterFragment = null;
    private FrgHistoryAccountList historyFragment = null;

    public FragmentController() {
      findContainer();
    }

    public void findContainer() {
      try {
        if (containerId == null) {
          // If the lookup throws, the trace is printed and containerId stays null, so a later call
          // retries it.
          containerId = ResourceUtil.getIdResource(AtyLoginRegister.this, "fly_container");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public Fragment getCurrentFragment() {
      return currentFragment;
    }

    public void showHistory() {
      if (historyFragment == null) {
        historyFragment = new FrgHistoryAccountList();
      }
      // The back stack entry lets popBackStack in handleBack return to the previous screen.
      // commitAllowingStateLoss lets the switch run even after the activity state was saved.
      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, historyFragment)
          .addToBackStack(null)
          .commitAllowingStateLoss();
      currentFragment = historyFragment;
    }

    public void showLogin() {
      if (loginFragment == null) {
        loginFragment = new FrgLogin();
      }

      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, loginFragment)
          .commitAllowingStateLoss();
      currentFragment = loginFragment;
    }

    public void showRegister() {
      if (registerFragment == null) {
        registerFragment = new FrgRegister();
      }

      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, registerFragment)
          .addToBackStack(null)
          .commitAllowingStateLoss();
      currentFragment = registerFragment;
    }

    public void showQuickRegister() {
      if (quickRegisterFragment == null) {
        quickRegisterFragment = new FrgQuickRegister();
      }

      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, quickRegisterFragment)
          .addToBackStack(null)
          .commitAllowingStateLoss();
      currentFragment = quickRegisterFragment;
    }

    public void showForgetPassword() {
      if (forgetPasswordFragment == null) {
        forgetPasswordFragment = new FrgForgetPassword();
      }

      getSupportFragmentManager()
          .beginTransaction()
          .replace(containerId, forgetPasswordFragment)
          .addToBackStack(null)
          .commitAllowingStateLoss();
      currentFragment = forgetPasswordFragment;
    }

    /**
     * On login, back only shows a toast when no account is current and otherwise does nothing. On
     * any other screen it pops one entry and marks login as current. For example, going login then
     * register then back pops the register transaction and shows login again.
     */
    public void handleBack() {
      if (currentFragment == loginFragment) {
        if (!AccountManager.hasCurrentAccount()) {
          ToastUtil.showShort(ResourceUtil.getString3("ml_please_login"));
        }
      } else {
        getSupportFragmentManager().popBackStack();
        currentFragment = loginFragment;
      }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
      // Only the login fragment is forwarded results, and only while it is current. Other screens
      // get nothing through this path.
      if (currentFragment == loginFragment) {
        loginFragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }
  
}
