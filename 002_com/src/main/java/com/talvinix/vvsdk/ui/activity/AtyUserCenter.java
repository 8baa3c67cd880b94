/*
 * Hosts a user-center window with a row of radio tabs, and each tab swaps one page into a shared
 * container through the inner FragmentSwitcher. On a fresh start the first page comes from the
 * EXTRA_KEY_DEFAULT_UI intent extra. When the activity is recreated, the switcher instead relinks
 * its page references from the fragment manager by tag. Tab changes arrive at onCheckedChanged,
 * which asks the switcher to show a page and logs a label unless initialSelection is still true.
 * The switcher's currentFragment and lastFragment are read by back handling, result forwarding and
 * state saving, and the window is sized as a 380dp strip on the left in landscape or at the bottom
 * in portrait.
 */
package com.talvinix.vvsdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.fragment.FrgAppIntroduce;
import com.talvinix.vvsdk.ui.fragment.FrgGift;
import com.talvinix.vvsdk.ui.fragment.FrgMe;
import com.talvinix.vvsdk.ui.fragment.FrgPrerogative;
import com.talvinix.vvsdk.ui.fragment.FrgRecharge;
import com.talvinix.vvsdk.ui.fragment.FrgUserCenterH5;
import com.talvinix.vvsdk.ui.view.NestRadioGroup;
import com.talvinix.vvsdk.util.ActivityUtil;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.open.SQPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AtyUserCenter extends AtyBaseWithNoFlow
    implements View.OnClickListener, AdCallbacks.AdStateCallback, NestRadioGroup.OnCheckedChangeListener {

  private RadioButton meRadio;
  private NestRadioGroup tabGroup;
  private RadioButton giftRadio;
  private RadioButton rechargeRadio;
  private RadioButton moreRadio;
  /**
   * Code of the page chosen at launch; showMoreTab reads it to decide whether the more tab opens
   * the intent's H5_URL with the tab bar hidden, and it is saved and restored under
   * KEY_DEFAULT_UI.
   */
  private int defaultUi;
  private ImageView giftTip;
  /**
   * Built during field initialization, before onCreate, so its constructor's container lookup may
   * run before the activity is ready; onCreate retries it.
   */
  private FragmentSwitcher switcher = new FragmentSwitcher();
  private RadioButton newsRadio;
  private View avatarLayout;
  private ImageView avatarView;
  private TextView vipFlag;
  /**
   * True while onCreate checks the startup tab, so onCheckedChanged skips the log label for that
   * selection; only the fresh-start branch of onCreate clears it, so after a restore it stays
   * true.
   */
  private boolean initialSelection = true;
  private AdCallbacks.AdItemCallback presenter;
  /**
   * Pixel width last applied by adjustWindow: the dp380 dimension in landscape, the full screen
   * width in portrait.
   */
  private int windowWidth;

  public AtyUserCenter() {
    // Given this activity, which implements AdStateCallback; its onSuccess and onLoadFailed below
    // are empty.
    presenter = new EventReportPresenter(this);
  }

  public static void start(Context context) {
    ActivityUtil.startActivity(context, AtyUserCenter.class);
  }

  public static void start(Context context, int defaultUi) {
    start(context, defaultUi, null);
  }

  /**
   * @param defaultUi 默认显示的页面: 8 礼包, 11 充值, 1 我, 2 特权, 3 广场, 4 直播, 5 新闻, 6/7/10 更多
   * @param extras    页面参数(如 H5_URL)
   */
  public static void start(Context context, int defaultUi, Bundle extras) {
    // Extras are copied first and EXTRA_KEY_DEFAULT_UI is written last, so a default-UI key inside
    // extras is overwritten by the defaultUi argument.
    Bundle bundle = new Bundle();
    if (extras != null) {
      bundle.putAll(extras);
    }
    bundle.putInt("EXTRA_KEY_DEFAULT_UI", defaultUi);
    ActivityUtil.startActivity(context, AtyUserCenter.class, bundle);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // containerId stays set once resolved, so this does nothing when the constructor's attempt
    // succeeded and retries when it left the id null.
    switcher.initContainer();
    // Touches outside the reduced window close the activity.
    setFinishOnTouchOutside(true);
    adjustWindow();  // 调整窗口大小
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    setContentView(
        ResourceUtil.getLayoutId(this, "ml_activity_user_center_old"));
    bindViews();  // 绑定View
    // Registered before any tab is checked so the gift and wallet events can switch tabs;
    // onDestroy unregisters it.
    SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
    // 绑定默认或保存的Fragment
    if (savedInstanceState != null) { // 重建Activity => 恢复已保存的Fragment
      // No radio is checked on this path; the restored pages are only relinked by their saved
      // tags.
      switcher.restoreFragments(savedInstanceState);
    } else { // 正常启动 => defaultUi指定显示页面
      defaultUi = getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", 8); // 默认礼包
      // Pages with a radio button are selected by checking it, which runs onCheckedChanged; the me
      // and privilege pages are shown through the switcher directly and leave no radio checked. A
      // code outside the listed ones shows no page.
      if (defaultUi == 8) {
        giftRadio.setChecked(true);
      } else if (defaultUi == 11) {
        rechargeRadio.setChecked(true);
      } else if (defaultUi == 1) {
        switcher.showMeTab();
      } else if (defaultUi == 5) { // 新闻
        newsRadio.setChecked(true);
      } else if (defaultUi == 6 || defaultUi == 7 || defaultUi == 10) { // 更多
        moreRadio.setChecked(true);
      } else if (defaultUi == 3 || defaultUi == 4) { // 广场、直播(悬浮窗菜单): 如6, 打开该页的H5
        // The URL goes into the intent so showMoreTab, seeing code 3 or 4, passes the intent
        // extras with this H5_URL to the more page. Example: code 3 puts the square URL, code 4
        // the video room list URL.
        getIntent().putExtra("H5_URL", defaultUi == 3 ? AppConfig.getSquareUrl() : AppConfig.getVideoRoomListUrl());
        moreRadio.setChecked(true);
      } else if (defaultUi == 2) { // 特权(悬浮窗菜单)
        switcher.showPrerogativeTab();
      }
      initialSelection = false;
    }
  }


  private Integer deviceMetric = AppUtils2.getStatusBarHeight();

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);  // 不能直接返回true,否则子View无法接受事件
  }

  /**
   * Sizes and anchors the window from the current screen size; it runs before setContentView in
   * onCreate and again on each configuration change. Example: on a 1920x1080 screen the width is
   * larger, so the window is full height and dp380 wide at the top left; on 1080x1920 it is 1080
   * wide and dp380 tall at the bottom.
   */
  private void adjustWindow() {
    // 设置通用属性
    Window window = getWindow();
    // Removing the decor padding lets the content fill exactly the width and height set below.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    // 根据屏幕宽高调整 (横屏 或者 竖屏)
    int screenWidth = AppUtils2.getScreenWidth();
    // A square screen, where width equals height, takes the portrait branch.
    if (screenWidth > AppUtils2.getScreenHeight()) { // 横屏
      lp.gravity = Gravity.LEFT | Gravity.TOP;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      lp.width = ResourceUtil.getDimenPixelSize(this, "dp380");
    } else { // 竖屏
      lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
      lp.height = ResourceUtil.getDimenPixelSize(this, "dp380");
      lp.width = screenWidth;
    }
    windowWidth = lp.width;
    window.setAttributes(lp);
  }

  public void updateGiftTip() {
    // Shown while ActiveItemState reports pending items; bindViews calls this once, and other
    // callers can refresh it later.
    giftTip.setVisibility(ActiveItemState.hasPendingItems() ? View.VISIBLE : View.GONE);
  }

  public void loadAvatar() {
    // 加载头像
    AccountInfo info = AccountManager.getCurrentAccount();
    // Reads the current account on each call, so a later call reflects a changed account.
    ImageLoader.getInstance().displayImage(info.getAvatar(), avatarView, null);
  }

  public void updateVipFlag() {
    vipFlag.setVisibility(AccountManager.getCurrentAccount().isVip() ? View.VISIBLE : View.GONE);
  }

  public void showTabs() {
    tabGroup.setVisibility(View.VISIBLE);
  }

  /**
   * Called by showMoreTab when the more page opens a URL taken from the intent; the GONE check
   * only skips a redundant update.
   */
  public void hideTabGroup() {
    if (tabGroup.getVisibility() == View.GONE) {
      return;
    }
    tabGroup.setVisibility(View.GONE);
  }

  /**
   * Resolves views by resource name through ResourceUtil and then applies account- and
   * config-based visibility. It must run after setContentView and before any tab is checked, since
   * onCheckedChanged and the switcher use these fields.
   */
  private void bindViews() {
    giftRadio = findViewById(ResourceUtil.getIdResource("rbtn_gift"));
    meRadio = findViewById(ResourceUtil.getIdResource("rbtn_me"));
    newsRadio = findViewById(ResourceUtil.getIdResource("rbtn_news"));
    tabGroup = findViewById(ResourceUtil.getIdResource("rgroup_tab"));
    rechargeRadio = findViewById(ResourceUtil.getIdResource("rbtn_recharge"));
    moreRadio = findViewById(ResourceUtil.getIdResource("rbtn_more"));
    giftTip = findViewById(ResourceUtil.getIdResource("iv_giftTip"));
    avatarView = findViewById(ResourceUtil.getIdResource("iv_avatar"));
    vipFlag = findViewById(ResourceUtil.getIdResource("tv_vipFlag"));
    avatarLayout = findViewById(ResourceUtil.getIdResource("lyt_avatar"));

    // 设置可见性
    updateGiftTip();
    loadAvatar();
    updateVipFlag();
    if (AccountManager.isGuest()) { // 游客登录=>隐藏充值
      rechargeRadio.setVisibility(View.GONE);
    }
    // The news tab stays visible only when the configured info page URL passes
    // Validator.isHttpUrl; showNewsTab loads that same URL.
    if (!Validator.isHttpUrl(AppConfig.getInfoPageUrl())) {
      newsRadio.setVisibility(View.GONE);
    }
    if (Build.VERSION.SDK_INT < 19) { // 4.4以前隐藏更多和新闻
      moreRadio.setVisibility(View.GONE);
      newsRadio.setVisibility(View.GONE);
    }

    avatarLayout.setOnClickListener(this);
    // Attached before onCreate checks the default tab, so that first check already reaches
    // onCheckedChanged.
    tabGroup.setOnCheckedChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Cleared on each resume so handleBack may again pop child back stacks; onSaveInstanceState
    // sets it.
    savedState = false;
    AccountManager.saveAccountsAsync();
    // 竖屏方向时切换为横屏sensor
    int requestedOrientation = getRequestedOrientation();
    // A portrait lock is replaced with sensor landscape only when the auto-login config flag is
    // on, the same flag BaseActivity uses to pick landscape.
    if (AppConfig.isAutoLoginEnabled()
        && (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
  }

  // H5页面(sqsdk://gift、sqsdk://wallet)要求切换到礼包、充值页
  private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
    // Checking the radio routes through onCheckedChanged, so the switch is logged unless
    // initialSelection is still true.
    @Subscribe(event = 1013)
    void onShowGiftAtUserCenter() {
      giftRadio.setChecked(true);
    }

    @Subscribe(event = 1012)
    void onShowWalletAtUserCenter() {
      rechargeRadio.setChecked(true);
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to currentFragment, whichever page started the request.
    switcher.forwardActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Exceptions from back handling are caught here and sent to CrashHandler instead of
    // propagating.
    try {
      switcher.handleBack();
    } catch (Exception e) {
      e.printStackTrace();
      CrashHandler.getInstance().reportCrash(e);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.info("----生命周期---- onConfigurationChanged()");
    // Recomputes window size and anchoring for the new screen dimensions.
    adjustWindow();
  }

  private boolean savedState = false;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Set before saving so that handleBack ignores child back stacks for me and recharge until
    // onResume clears it.
    savedState = true;
    Logger.info("onSaveInstanceState");
    // The switcher's tags are written before super saves the rest of the state.
    switcher.saveFragments(outState);
    super.onSaveInstanceState(outState);
  }

  // 个人中心头像
  @Override
  public void onClick(View v) {
    if (v == avatarLayout) {
      // With the group cleared, no tab looks selected while the me page shows.
      tabGroup.clearCheck();
      switcher.showMeTab();
      SdkApi.getInstance().logLabel("4-1");
    }
  }

  // 底部按钮
  @Override
  public void onCheckedChanged(NestRadioGroup group, int checkedId) {
    // Ids are resolved by name on each call and compared in turn; a checkedId matching none of
    // them, such as after clearCheck, changes nothing.
    if (checkedId == ResourceUtil.getIdResource("rbtn_gift")) {
      switcher.showGiftTab();
      if (!initialSelection) {
        SdkApi.getInstance().logLabel("6-1");
      }
    } else if (checkedId == ResourceUtil.getIdResource("rbtn_me")) {
      switcher.showMeTab();
      if (!initialSelection) { // 初始化不统计
        SdkApi.getInstance().logLabel("4-1");
      }
    } else if (checkedId == ResourceUtil.getIdResource("rbtn_recharge")) {
      switcher.showRechargeTab();
      if (!initialSelection) {
        SdkApi.getInstance().logLabel("7-1");
      }
    } else if (checkedId == ResourceUtil.getIdResource("rbtn_news")) {
      switcher.showNewsTab();
      if (!initialSelection) {
        SdkApi.getInstance().logLabel("5-1");
      }
    } else if (checkedId == ResourceUtil.getIdResource("rbtn_more")) {
      switcher.showMoreTab();
      if (!initialSelection) {
        SdkApi.getInstance().logLabel("8-1");
      }
    }
  }

  @Override
  public void onSuccess() {
    // 不做处理
  }

  @Override
  public void onLoadFailed(ApiError error) {
    // 不做处理
  }

  /**
   * Keeps one lazily created instance per page, all in the same container and toggled with hide
   * and show so each page keeps its state between visits. fragmentTags maps each instance to its
   * tag: saveFragments uses it to turn currentFragment and lastFragment into strings, and
   * restoreFragments turns them back.
   */
  public class FragmentSwitcher {

    /**
     * These serve both as fragment-manager tags and as saved-state values, so changing one stops
     * restoring pages saved under the old tag.
     */
    private final String TAG_INTRO = "0";
    private final String TAG_GIFT = "1";
    private final String TAG_NEWS = "2";
    private final String TAG_ME = "3";
    private final String TAG_RECHARGE = "4";
    private final String TAG_MORE = "5";
    private final String TAG_PREROGATIVE = "6";

    private Fragment lastFragment;
    /**
     * Each show method copies the old value into lastFragment before replacing this, so handleBack
     * can return from the intro page to the earlier tab.
     */
    private Fragment currentFragment;

    // 必须保证所有的Fragment都在这个表中
    private Map<Fragment, String> fragmentTags = new HashMap<>();

    private FrgUserCenterH5 newsFragment;
    private FrgAppIntroduce introFragment;
    private FrgUserCenterH5 moreFragment;
    private FrgGift giftFragment;
    private FrgMe meFragment;
    private FrgRecharge rechargeFragment;
    private FrgPrerogative prerogativeFragment;

    private Integer containerId; // 容器ID

    public FragmentSwitcher() {
      initContainer();
    }

    /**
     * Runs only while containerId is null; a failure is printed and leaves it null for the next
     * call.
     */
    public void initContainer() {
      if (containerId == null) {
        try { // 初始化ID
          containerId = ResourceUtil.getIdResource(AtyUserCenter.this, "fly_container");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Looks up every page by its fixed tag; pages never created come back null, share one null key
     * in fragmentTags, and the loop removes that entry. Example: if only gift and me existed and
     * me was current, the map ends with two entries, with me marked to show and gift to hide. Any
     * exception, such as a failed cast, finishes the activity.
     */
    private void restoreFragments(Bundle savedInstanceState) {
      try {
        String currentIndex = savedInstanceState.getString("KEY_CURRENT_FRAGMENT_INDEX");
        String lastIndex = savedInstanceState.getString("KEY_LAST_FRAGMENT_INDEX");
        // Restored so showMoreTab can still choose the direct-URL page after recreation.
        defaultUi = savedInstanceState.getInt("KEY_DEFAULT_UI");

        moreFragment =
            (FrgUserCenterH5) getSupportFragmentManager().findFragmentByTag(TAG_MORE);
        newsFragment =
            (FrgUserCenterH5) getSupportFragmentManager().findFragmentByTag(TAG_NEWS);
        giftFragment = (FrgGift) getSupportFragmentManager().findFragmentByTag(TAG_GIFT);
        meFragment = (FrgMe) getSupportFragmentManager().findFragmentByTag(TAG_ME);
        rechargeFragment =
            (FrgRecharge) getSupportFragmentManager().findFragmentByTag(TAG_RECHARGE);
        introFragment =
            (FrgAppIntroduce) getSupportFragmentManager().findFragmentByTag(TAG_INTRO);
        prerogativeFragment =
            (FrgPrerogative) getSupportFragmentManager().findFragmentByTag(TAG_PREROGATIVE);
        currentFragment = getSupportFragmentManager().findFragmentByTag(currentIndex);
        lastFragment = getSupportFragmentManager().findFragmentByTag(lastIndex);

        // 刷新tags
        fragmentTags.put(moreFragment, TAG_MORE);
        fragmentTags.put(newsFragment, TAG_NEWS);
        fragmentTags.put(giftFragment, TAG_GIFT);
        fragmentTags.put(meFragment, TAG_ME);
        fragmentTags.put(rechargeFragment, TAG_RECHARGE);
        fragmentTags.put(introFragment, TAG_INTRO);
        fragmentTags.put(prerogativeFragment, TAG_PREROGATIVE);

        // Fragment显示处理
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        Iterator<Map.Entry<Fragment, String>> iterator = fragmentTags.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<Fragment, String> next = iterator.next();
          if (next.getKey() == null) {
            iterator.remove();
          } else if (next.getKey() == currentFragment) {
            t.show(currentFragment);
          } else {
            t.hide(next.getKey());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        finish(); // 恢复失败则关闭
      }
    }

    // 状态保存
    private void saveFragments(Bundle outState) {
      // A null currentFragment or lastFragment finds no entry in fragmentTags, so null is saved
      // for it.
      outState.putString("KEY_CURRENT_FRAGMENT_INDEX", fragmentTags.get(currentFragment));
      outState.putString("KEY_LAST_FRAGMENT_INDEX", fragmentTags.get(lastFragment));
      outState.putInt("KEY_DEFAULT_UI", defaultUi);
    }

    // 显示礼包
    private void showGiftTab() {
      // Pattern shared by the tab methods: create and register the page on first use; if it is not
      // yet added, add it under its tag and hide the previous page if there is one; otherwise hide
      // the current page and show this one. commitAllowingStateLoss lets the switch run even after
      // onSaveInstanceState.
      if (giftFragment == null) {
        giftFragment = new FrgGift();
        fragmentTags.put(giftFragment, TAG_GIFT);
      }
      if (!giftFragment.isAdded()) {
        if (currentFragment == null) {
          getSupportFragmentManager()
              .beginTransaction()
              .add(containerId, giftFragment, TAG_GIFT)
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .hide(currentFragment)
              .add(containerId, giftFragment, TAG_GIFT)
              .commitAllowingStateLoss();
        }
      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .hide(currentFragment)
            .show(giftFragment)
            .commitAllowingStateLoss();
      }
      // lastFragment must take the old value before currentFragment is replaced.
      lastFragment = currentFragment;
      currentFragment = giftFragment;
    }

    // 显示新闻
    private void showNewsTab() {
      if (newsFragment == null) {
        newsFragment = new FrgUserCenterH5();
        // The news page loads the configured info page URL, the same one bindViews checked before
        // showing this tab.
        newsFragment.setInitialUrl("ml_news");
        Bundle bundle = new Bundle();
        bundle.putString("H5_URL", AppConfig.getInfoPageUrl());
        newsFragment.loadArguments(bundle);
        fragmentTags.put(newsFragment, TAG_NEWS);
      }
      if (!newsFragment.isAdded()) {
        if (currentFragment == null) {
          getSupportFragmentManager()
              .beginTransaction()
              .add(containerId, newsFragment, TAG_NEWS)
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .hide(currentFragment)
              .add(containerId, newsFragment, TAG_NEWS)
              .commitAllowingStateLoss();
        }
      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .hide(currentFragment)
            .show(newsFragment)
            .commitAllowingStateLoss();
      }
      lastFragment = currentFragment;
      currentFragment = newsFragment;
    }

    // 显示充值
    private void showRechargeTab() {
      if (rechargeFragment == null) {
        rechargeFragment = new FrgRecharge();
        fragmentTags.put(rechargeFragment, TAG_RECHARGE);
      }
      if (!rechargeFragment.isAdded()) {
        if (currentFragment == null) {
          getSupportFragmentManager()
              .beginTransaction()
              .add(containerId, rechargeFragment, TAG_RECHARGE)
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .hide(currentFragment)
              .add(containerId, rechargeFragment, TAG_RECHARGE)
              .commitAllowingStateLoss();
        }
      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .hide(currentFragment)
            .show(rechargeFragment)
            .commitAllowingStateLoss();
      }
      lastFragment = currentFragment;
      currentFragment = rechargeFragment;
    }

    // 显示我
    private void showMeTab() {
      if (meFragment == null) {
        meFragment = new FrgMe();
        fragmentTags.put(meFragment, TAG_ME);
      }
      if (!meFragment.isAdded()) {
        if (currentFragment == null) {
          getSupportFragmentManager()
              .beginTransaction()
              .add(containerId, meFragment, TAG_ME)
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .hide(currentFragment)
              .add(containerId, meFragment, TAG_ME)
              .commitAllowingStateLoss();
        }
      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .hide(currentFragment)
            .show(meFragment)
            .commitAllowingStateLoss();
      }
      lastFragment = currentFragment;
      currentFragment = meFragment;
    }

    // 显示特权(只在打开时显示, 之后切换到其他页)
    private void showPrerogativeTab() {
      // Makes a new instance on every call and adds it without hiding anything; onCreate calls it
      // only on a fresh start, before any other page is shown.
      prerogativeFragment = new FrgPrerogative();
      fragmentTags.put(prerogativeFragment, TAG_PREROGATIVE);
      getSupportFragmentManager()
          .beginTransaction()
          .add(containerId, prerogativeFragment, TAG_PREROGATIVE)
          .commitAllowingStateLoss();
      lastFragment = currentFragment;
      currentFragment = prerogativeFragment;
    }

    // 显示更多H5
    private void showMoreTab() {
      SdkGlobals.EnabledHolder.enabled = true;
      if (moreFragment == null) {
        moreFragment = new FrgUserCenterH5();
        // Codes 6, 10, 3 and 4 open the URL carried in the intent extras instead of the configured
        // more page, and hide the tab bar; code 7 takes the else branch. The choice is made once,
        // since moreFragment is then reused. Example: with defaultUi 4, onCreate put the video
        // room list URL into H5_URL, and this branch passes those extras plus H5_TYPE 6.
        if (defaultUi == 6 || defaultUi == 10 || defaultUi == 3 || defaultUi == 4) {
          moreFragment.setInitialUrl("");
          Bundle bundle = getIntent().getExtras();
          // The launch intent's extras, including H5_URL, go to the page together with this type.
          bundle.putInt("H5_TYPE", 6); // 添加H5打开类型
          moreFragment.loadArguments(bundle);
          hideTabGroup(); // 隐藏导航
        } else {
          moreFragment.setInitialUrl("ml_more");
          Bundle bundle = new Bundle();
          bundle.putString("H5_URL", AppConfig.getMoreUrl());
          bundle.putInt("H5_TYPE", 6);
          moreFragment.loadArguments(bundle);
        }
        fragmentTags.put(moreFragment, TAG_MORE);
      }
      if (!moreFragment.isAdded()) {
        if (currentFragment == null) {
          getSupportFragmentManager()
              .beginTransaction()
              .add(containerId, moreFragment, TAG_MORE)
              .commitAllowingStateLoss();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .hide(currentFragment)
              .add(containerId, moreFragment, TAG_MORE)
              .commitAllowingStateLoss();
        }
      } else {
        getSupportFragmentManager()
            .beginTransaction()
            .hide(currentFragment)
            .show(moreFragment)
            .commitAllowingStateLoss();
      }
      lastFragment = currentFragment;
      currentFragment = moreFragment;
    }

    // 处理返回键事件
    public void handleBack() {
      // Checked in order. A child back stack inside me, recharge or privilege goes back one level.
      // The intro page returns to the tab of lastFragment by checking its radio, and does nothing
      // if lastFragment matches none of them. Anything else falls through to FragmentActivity's
      // back handling. For me and recharge the press is ignored while savedState is true, between
      // onSaveInstanceState and the next onResume.
      if (currentFragment == meFragment && meFragment.getChildFragmentManager().getBackStackEntryCount() > 0) { // 子Fragment回退
        if (savedState) { // 已保存状态 => 直接返回(不进行任何操作)
          return;
        }
        meFragment.getNavigator().goBack();
      } else if (currentFragment == rechargeFragment && rechargeFragment.getChildFragmentManager()
          .getBackStackEntryCount() > 0) {
        if (savedState) { // 已保存状态 => 直接返回(不进行任何操作)
          return;
        }
        rechargeFragment.getSwitcher().popBack();
      } else if (currentFragment == prerogativeFragment && prerogativeFragment.getChildFragmentManager()
          .getBackStackEntryCount() > 0) { // 特权页中的礼包(背包)回退到特权H5
        prerogativeFragment.getNavigator().popBack();
      } else if (currentFragment == introFragment) { // 根据上一个Fragment选中对应的Tab
        if (lastFragment == meFragment) {
          AtyUserCenter.this.meRadio.setChecked(true);
        } else if (lastFragment == giftFragment) {
          AtyUserCenter.this.giftRadio.setChecked(true);
        } else if (lastFragment == rechargeFragment) {
          AtyUserCenter.this.rechargeRadio.setChecked(true);
        } else if (lastFragment == newsFragment) {
          AtyUserCenter.this.newsRadio.setChecked(true);
        }
      } else {
        AtyUserCenter.super.onBackPressed();
      }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
      // Requires a page to have been shown, since currentFragment is null until the first switch.
      currentFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
