/*
 * Puts a draggable floating button in its own window over the app. Tapping it opens a row of menu
 * icons on the side away from the screen edge. A long press arms dragging, and releasing snaps the
 * button to the nearer side with a short bounce. One instance lives in a static field; destroy()
 * removes the window and clears that field, but the static Position and side flag remain, so the
 * next instance reappears at the same height and edge. A Timer thread posts ticks to a main-looper
 * Handler that switch the button to its idle edge icon at 0.9 alpha; touches cancel that timer and
 * each snap restarts it.
 */
package com.talvinix.vvsdk.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.MessagePoller;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.adapter.FlowAdapter;
import com.talvinix.vvsdk.ui.popup.FlowClosePopup;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView implements View.OnClickListener, View.OnTouchListener, MessagePoller.MessageChangedListener {
    private static final int MSG_SHOW = 0;
    private static final int MSG_HIDE = 1;
    /**
     * The only instance, set by getInstance and cleared by destroy. Several methods return early
     * while it is null, so calls after removal do nothing.
     */
    private static FloatView floatInstance;
    /**
     * Filled from ScreenUtil in initView and -1 until then. They are static, so each instance
     * reads the size measured when the latest one was built.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    /**
     * Static so the docked side outlives destroy(): initView places a rebuilt button on the same
     * edge. The side also picks which panel a tap opens and which corner shows the badge.
     */
    private static boolean isRight; // 当前是右侧or左侧拖曳
    /**
     * Last known window position, shared across instances. initView reads (0,0) as never set.
     */
    private static Position position = new Position();
    private FlowAdapter adapter;
    /**
     * Per-instance guard so initView adds the layout to the WindowManager only once.
     */
    private boolean added = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup floatLayout;
    private ImageView flowImage; // 左下和右侧三角形
    private View border;
    private GridView leftGrid;
    private GridView rightGrid;
    private ViewGroup leftExpansion;
    private ViewGroup rightExpansion;
    private ImageView giftFlagLeftTop;
    private ImageView giftFlagRightTop;
    /**
     * Finger offset inside the view at ACTION_DOWN. Subtracting it from the raw coordinates keeps
     * the grab point under the finger while dragging.
     */
    private float touchDownX; // 拖动时相对悬浮框的位置 用于恢复到原来的位置
    private float touchDownY;
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * True from scheduleAutoHide until the first handler tick applies the idle look; later ticks
     * only refresh the layout.
     */
    private boolean autoHide; // 自动缩进

    private FlowClosePopup deletePopup; // 删除悬浮窗的弹窗
    /**
     * Bound to the main looper because TimerTask.run fires on the Timer's own thread, and views
     * may only be changed from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After destroy the layout is detached from the window manager, so updating it would
            // throw.
            if (destroyed)
                return;

            if (msg.what == MSG_SHOW) {
                // First tick after a schedule: collapse both panels, show the edge icon for the
                // current side, and recompute the border and badges for that state.
                if (autoHide) {
                    autoHide = false;
                    // hide flow

                    applyBackground(false);

                    // 隐藏展开区域
                    leftExpansion.setVisibility(View.GONE);
                    rightExpansion.setVisibility(View.GONE);
                    int imgId = isRight ? ResourceUtil.getDrawableId(AppConfig.getPlatform().getLogoConfig().getPhone())
                            : ResourceUtil.getDrawableId(AppConfig.getPlatform().getLogoConfig().getEmail());
                    flowImage.setImageResource(imgId); // 隐藏悬浮窗

                    updateBorder();
                    updateGiftFlags();

                    // 设置悬浮框半透明
                    layoutParams.alpha = 0.9f; // 调节透明度
                }
                // Runs on every tick, including the repeats every 3 seconds, so the stored
                // position follows the window until the task is cancelled.
                windowManager.updateViewLayout(floatLayout, layoutParams);
                position.setPosition(layoutParams.x, layoutParams.y);
            }
        }
    };

    /**
     * Loaded once per instance. updateBorder and canStartDrag compare these by reference, so the
     * views must hold these exact objects.
     */
    private Drawable longClickBackground = ResourceUtil
            .getDrawable2("ml_shape_flow_longclick_bg");
    private Drawable iconNormal = ResourceUtil
            .getDrawable2(AppConfig.getPlatform().getLogoConfig().getDisplayName());
    private Drawable activeIcon = ResourceUtil.getDrawable2(AppConfig.getPlatform().getLogoConfig().getPreferredName());
    /**
     * Records whether the last vibration marked entering the delete area. The phone then vibrates
     * once on entry and once on exit, not on every move event.
     */
    private boolean vibrated = false; // 是否已震动
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set by destroy; the handler and the snap animation check it so they stop touching a removed
     * window.
     */
    private boolean destroyed = false;

    /**
     * Errors while building the window are logged and swallowed. A BadTokenException whose message
     * contains permission denied is logged as missing overlay permission.
     */
    private FloatView(Activity act) {
        try {
            initView(act);
            MessagePoller.addMessageChangedListener(this);
        } catch (Exception ex) {
            Logger.info("创建浮窗错误: " + ex.getMessage());
            ex.printStackTrace();
            if (ex instanceof WindowManager.BadTokenException) {
                Logger.debug("创建浮窗错误-->BadTokenException!");
                if (ex.getMessage().contains("permission denied")) {
                    Logger.debug("没有悬浮窗权限!");
                }
            }
        }
    }

    /**
     * The activity is used only when no instance exists. Later calls return the existing view,
     * whatever activity is passed, until destroy clears it.
     */
    public static FloatView getInstance(Activity act) {
        if (floatInstance == null) {
            floatInstance = new FloatView(act);
        }
        return floatInstance;
    }

    /**
     * True when either side's panel is visible. In this state dragging is allowed and the
     * long-press border is not drawn.
     */
    public boolean isExpanded() {
        return leftExpansion.getVisibility() == View.VISIBLE
                || rightExpansion.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Toggles the panel on the side away from the docked edge, so a button docked right
        // expands leftwards.
        if (v == flowImage) {
            ViewGroup expansion = isRight ? leftExpansion : rightExpansion;
            // 点击显示展开界面
            if (expansion.getVisibility() == View.GONE) {
                SdkApi.getInstance().logLabel("3-1");
                // Lifts the 0.9 alpha set by the idle tick so the open panel is fully opaque.
                if (layoutParams.alpha < 1.0f) {
                    layoutParams.alpha = 1.0f; // 首次全显示
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                }
                flowImage.setImageResource(ResourceUtil
                        .getDrawableId("sqwl_ic_flow_close"));
                expansion.setVisibility(View.VISIBLE);
                applyBackground(true);
            } else {
                // Closing: hiding the panel and restoring the icon are posted to the layout's
                // queue, so they run after the border and badge updates below. Those updates still
                // see the panel visible, so the border is cleared and the badges hidden at this
                // point.
                SdkApi.getInstance().logLabel("3-3");
                applyBackground(false);
                // 延时隐藏展开界面
                floatLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        expansion.setVisibility(View.GONE);
                        flowImage.setImageDrawable(iconNormal);
                    }
                });
            }

            updateBorder();
            onDisplayChanged();
            updateGiftFlags();

            noop();
        } else {
            // Any other view routed to this listener removes the overlay.
            destroy();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Every touch event stops the pending idle timer. It starts again when the snap after
            // release finishes, or when show() runs.
            cancelAutoHide(); // 有操作时 取消自动隐藏
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // Touching brings the window back to full opacity.
                    layoutParams.alpha = 1.0f;
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without an open panel or a prior long press, move events leave the window
                    // where it is.
                    if (!canStartDrag())
                        return false;

                    // Moves of 3 pixels or less from the down point, in view coordinates, count as
                    // jitter and do not move the window.
                    float mx = event.getX();
                    float my = event.getY();
                    // 当鼠标移动时，根据鼠标的位置，计算偏移量
                    if (Math.abs(touchDownX - mx) <= 3
                            && Math.abs(touchDownY - my) <= 3)
                        break;

                    // Example: grabbed at 20,30 inside the view with the finger at raw 500,800,
                    // the window goes to 480,770.
                    layoutParams.x = (int) (event.getRawX() - touchDownX);
                    layoutParams.y = (int) (event.getRawY() - touchDownY);
                    windowManager.updateViewLayout(floatLayout, layoutParams); // 刷新显示

                    // Created on the first real drag and then reused. It is shown on every move
                    // and reports whether the button overlaps its hide area.
                    if (deletePopup == null) {
                        deletePopup = new FlowClosePopup();
                    }
                    deletePopup.showDirectly();
                    boolean inHideArea = deletePopup
                            .checkFlowAtHideArea(floatLayout);
                    // Vibrates for 500 ms on entering the hide area and again on leaving it.
                    // Vibrator failures are only logged.
                    if (inHideArea && !vibrated) {
                        try {
                            Vibrator vibrator = ((Vibrator) ActivityTracker
                                    .getApplication().getSystemService(
                                            Context.VIBRATOR_SERVICE));
                            vibrator.vibrate(500);// 震动500ms
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vibrated = true;
                    } else if (vibrated && !inHideArea) {
                        try {
                            Vibrator vibrator = ((Vibrator) ActivityTracker
                                    .getApplication().getSystemService(
                                            Context.VIBRATOR_SERVICE));
                            vibrator.vibrate(500);// 震动500ms
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vibrated = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    vibrated = false; // 震动还原

                    // 拖到了删除悬浮窗
                    if (deletePopup != null && deletePopup.isShowing()) {
                        // The popup is showing only if this gesture dragged the button. Releasing
                        // over the hide area removes the overlay and skips the snap.
                        boolean toHidePosition = deletePopup
                                .checkFlowAtHideArea(floatLayout);
                        deletePopup.dismiss();
                        if (toHidePosition) {
                            destroy();
                            return true;
                        }
                    }

                    int distanceX;
                    // The side is chosen by the window's left edge against the screen midpoint.
                    // Example: width 1080, x 700 and a view 100 wide give the right side and
                    // distance 1080 - 800 = 280. x 300 gives the left side and distance 300.
                    if (layoutParams.x >= screenWidth / 2) {
                        distanceX = screenWidth
                                - (layoutParams.x + floatLayout.getWidth());
                        isRight = true;
                    } else {
                        isRight = false;
                        distanceX = layoutParams.x;
                    }

                    DebugLog.logError("mIsRight:" + isRight);
                    DebugLog.logError("distanceX:" + distanceX + " wmParams.x:"
                            + layoutParams.x + " mFloatLayout.getWidth():" + floatLayout.getWidth());

                    // An open panel is moved to the side away from the new edge before snapping.
                    // With no panel open, the icon returns to normal, which also clears a
                    // long-press highlight.
                    boolean expansionVisible = leftExpansion.getVisibility() == View.VISIBLE
                            || rightExpansion.getVisibility() == View.VISIBLE;
                    if (expansionVisible) { // 展开面板后调整位置
                        rightExpansion
                                .setVisibility(isRight ? View.GONE : View.VISIBLE);
                        leftExpansion.setVisibility(isRight ? View.VISIBLE : View.GONE);
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    } else {
                        flowImage.setImageDrawable(iconNormal);
                        updateBorder();
                    }

                    final int distance = distanceX;
                    // Snap in three phases. Phase one travels the full distance toward the edge
                    // while speeding up. Phase two moves back a tenth of it while slowing. Phase
                    // three returns that tenth, giving a small bounce. For distance 280 the phases
                    // are 280, 28 and 28 px, with starting speed 2.8 and a cap of 28 px per step.
                    Runnable moveRunnable = new Runnable() {
                        int remaining = distance;
                        int phaseTwo = distance / 10;
                        int phaseThree = distance / 10;
                        float speed = distance / 100.0f;
                        float maxSpeed = distance / 10.0f;

                        @Override
                        public void run() {
                            move();
                        }

                        private void move() {
                            if (destroyed)
                                return;

                            // When every phase is used up, a right-docked button gets x =
                            // screenWidth and the idle timer restarts. A zero or negative distance
                            // lands here on the first step.
                            if (remaining <= 0 && phaseTwo <= 0 && phaseThree <= 0) {
                                // 贴边后一段时间不操作自己隐藏
                                if (isRight)
                                    layoutParams.x = screenWidth;
                                scheduleAutoHide();
                                return;
                            }

                            int move;
                            if (remaining > 0) {
                                move = accelerate();
                                // Clamps the last step so it lands exactly on the edge, and seeds
                                // phase two's speed at three tenths of its length, e.g. 28 gives
                                // 8.4.
                                if (move >= remaining) { // 该减速了
                                    move = remaining;
                                    speed = phaseTwo / 10.0f * 3;
                                }
                                remaining -= move;
                                if (!isRight)
                                    move = -move;
                            } else if (phaseTwo > 0) {
                                move = decelerate();
                                // Phase two ends the same way and seeds phase three's speed at a
                                // tenth of its length.
                                if (move >= phaseTwo) { // 该加速了
                                    move = phaseTwo;
                                    speed = phaseThree / 10f;
                                }
                                phaseTwo -= move;
                                if (isRight)
                                    move = -move;
                            } else if (phaseThree > 0) {
                                move = accelerate();
                                if (move > phaseThree)
                                    move = phaseThree;
                                phaseThree -= move;
                                if (!isRight)
                                    move = -move;
                            } else {
                                move = 0;
                            }
                            layoutParams.x = layoutParams.x + move;
                            if (destroyed) { // 已销毁时只记录位置
                                layoutParams.x = isRight ? screenWidth : 0;
                                position.setPosition(layoutParams.x, layoutParams.y);
                            } else {
                                windowManager.updateViewLayout(floatLayout, layoutParams); // 刷新显示
                                position.setPosition(layoutParams.x, layoutParams.y);
                            }
                            // Each step reschedules the next one 10 ms later on the main thread
                            // until the phases run out.
                            ThreadUtils.postToMainDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            move();
                                        }
                                    },
                                    10);
                        }

                        // 加速，每次乘以1.2
                        private int accelerate() {
                            // Speed grows by 1.2 per step up to maxSpeed, with a floor of 1. Short
                            // distances whose cap is under 1 therefore still move 1 px per step.
                            // The fractional part is truncated.
                            speed *= 1.2;
                            if (speed >= maxSpeed) {
                                speed = maxSpeed;
                            }
                            if (speed <= 1) {
                                speed = 1;
                            }
                            return (int) speed;
                        }

                        // 减速，每次乘以0.9
                        private int decelerate() {
                            // Speed shrinks by 0.9 per step, with a floor of 1 px.
                            speed *= 0.9;
                            if (speed <= 1) {
                                speed = 1;
                            }
                            return (int) speed;
                        }
                    };
                    // The snap starts on the layout's next queue pass, after the panel and icon
                    // changes above.
                    floatLayout.post(moveRunnable);

                    touchDownX = 0;
                    touchDownY = 0;

                    if (distanceX != 0)
                        SdkApi.getInstance().logLabel("3-2");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.getInstance().reportCrash(e);
        }

        // Returning false lets the view run its own click and long-click detection, so taps and
        // long presses still reach their listeners.
        return false;
    }

    /**
     * Expanded uses a drawable background. Collapsed uses a fully transparent colour and resets
     * the padding a drawable background may have set.
     */
    private void applyBackground(boolean expandBg) {
        if (expandBg)
            floatLayout.setBackgroundResource(ResourceUtil
                    .getDrawableId("ml_shape_flow_expand_bg"));
        else {
            floatLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            floatLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void initView(Activity act) {
        // getScreenSize returns a shared cached Point; only its values are copied here.
        screenWidth = ScreenUtil.getScreenSize(act).x;
        screenHeight = ScreenUtil.getScreenSize(act).y;
        // The window type depends on the API level: application overlay from 8.0, toast type from
        // KitKat up to but not including 7.1, and phone type otherwise, including 7.1 and releases
        // before KitKat.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) act.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // setAttr
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0使用TYPE_APPLICATION_OVERLAY
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            Logger.debug("wmParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            Logger.debug("wmParams.type = LayoutParams.TYPE_TOAST");
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            Logger.debug("wmParams.type = LayoutParams.TYPE_PHONE");
        }
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Not focusable, so key events and input focus stay with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        int widthOffset = ScreenUtil.dp2px(40);
        // Default spot: the left edge, 40 dp above mid-height. For example, 2340 px tall at
        // density 3 gives y = 1170 - 120 = 1050.
        layoutParams.y = screenHeight / 2 - widthOffset;

        // A stored (0,0) means no saved position. Otherwise the button returns to its saved height
        // on the edge recorded in isRight.
        if (position.getPosY() == 0 && position.getPosX() == 0) {
            position.setPosition(layoutParams.x, layoutParams.y);
        } else { // 位置还原
            if (isRight) {
                layoutParams.x = screenWidth;
            } else {
                layoutParams.x = 0;
            }
            layoutParams.y = position.getPosY();
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatLayout = (ViewGroup) LayoutInflater.from(act)
                .inflate(ResourceUtil.getLayoutId(act, "ml_flowview"), null);

        if (!added) {
            windowManager.addView(floatLayout, layoutParams);
            added = true;
        }

        flowImage = (ImageView) floatLayout.findViewById(ResourceUtil
                .getIdResource("flow_image"));
        leftGrid = (GridView) floatLayout.findViewById(ResourceUtil.getIdResource("lv_left"));
        rightGrid = (GridView) floatLayout.findViewById(ResourceUtil.getIdResource("lv_right"));
        adapter = new FlowAdapter();

        // 调整gridview宽度
        int width = adapter.getCount() * (ScreenUtil.dp2px(1 + 35 + 2));
        // Each menu item gets 38 dp and the column count equals the item count, so each grid shows
        // one row (4 items make 152 dp). Both grids share this LayoutParams object and the same
        // adapter, so they show the same menu.
        ViewGroup.LayoutParams lp = leftGrid.getLayoutParams();
        lp.width = width;
        leftGrid.setLayoutParams(lp);
        rightGrid.setLayoutParams(lp);
        leftGrid.setNumColumns(adapter.getCount());
        rightGrid.setNumColumns(adapter.getCount());

        leftGrid.setAdapter(adapter);
        rightGrid.setAdapter(adapter);
        // Tab types 1 to 8 open the user center on that tab and log labels. Type 6 also passes the
        // default and more-page URLs in a Bundle. Any other type does nothing.
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainConfig.MenuItem item = (MainConfig.MenuItem) adapter.getItem(position);
                if (item.getTabType() == 1) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(1));
                    SdkApi.getInstance().logLabel("3-4");
                    SdkApi.getInstance().logPage("3-1");
                } else if (item.getTabType() == 2) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(2));
                    SdkApi.getInstance().logLabel("3-9");
                    SdkApi.getInstance().logPage("3-2");
                } else if (item.getTabType() == 3) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(3));
                    SdkApi.getInstance().logLabel("3-10");
                    SdkApi.getInstance().logPage("3-3");
                } else if (item.getTabType() == 4) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(4));
                    SdkApi.getInstance().logLabel("3-11");
                    SdkApi.getInstance().logPage("3-4");
                } else if (item.getTabType() == 5) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(5));
                    SdkApi.getInstance().logLabel("3-12");
                    SdkApi.getInstance().logPage("3-5");
                } else if (item.getTabType() == 6) {
                    Bundle extra = new Bundle();
                    extra.putString("H5_URL", AppConfig.buildDefaultUrl());
                    extra.putString("H5_LEVEL1_INDEX_URL", AppConfig.getMoreUrl());
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(6), extra);

                    SdkApi.getInstance().logLabel("3-6");
                    SdkApi.getInstance().logPage("3-6");
                } else if (item.getTabType() == 7) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(7));
                    SdkApi.getInstance().logLabel("3-8");
                    SdkApi.getInstance().logPage("3-7");
                } else if (item.getTabType() == 8) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(8));
                    SdkApi.getInstance().logLabel("3-5");
                    SdkApi.getInstance().logPage("3-8");
                } else if (item.getTabType() == 0) {
                } else {
                }
            }
        };
        leftGrid.setOnItemClickListener(itemClickListener);
        rightGrid.setOnItemClickListener(itemClickListener);

        border = floatLayout.findViewById(ResourceUtil
                .getIdResource("lyt_flowImageBorder"));
        giftFlagLeftTop = (ImageView) floatLayout.findViewById(ResourceUtil.getIdResource("iv_giftFlag_leftTop"));
        giftFlagRightTop = (ImageView) floatLayout.findViewById(ResourceUtil.getIdResource("iv_giftFlag_rightTop"));

        if (Validator.isHttpUrl(AppConfig.getInfoPageUrl())) {
            if (Build.VERSION.SDK_INT < 16) {
            } else {
            }
        }

        leftExpansion = (ViewGroup) floatLayout.findViewById(ResourceUtil.getIdResource("lyt_expansionAreaLeft"));
        rightExpansion = (ViewGroup) floatLayout.findViewById(ResourceUtil.getIdResource("lyt_expansionAreaRight"));

        // set Event
        flowImage.setImageDrawable(iconNormal);
        flowImage.setOnClickListener(this);
        // A long press on a collapsed button swaps in the active icon and lights the border, which
        // is the state canStartDrag checks before allowing a drag. Returning true keeps the click
        // from firing as well.
        flowImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Logger.debug("-------onLongClick---");
                if (!isExpanded()) {
                    flowImage.setImageDrawable(activeIcon);
                    updateBorder();
                }
                return true;
            }
        });
        // Both the icon and the surrounding layout forward touches to onTouch, so a drag can also
        // start from the open panel.
        flowImage.setOnTouchListener(this);
        floatLayout.setOnTouchListener(this);

        // The timer must exist before scheduleAutoHide runs, because scheduling is skipped while
        // it is null.
        hideTimer = new Timer();
        scheduleAutoHide();
    }

    private void updateBorder() {
        // Drawables are compared by reference. The highlight shows only when the button is
        // collapsed and the icon is the exact activeIcon object set by the long press.
        if (isExpanded() || flowImage.getDrawable() != activeIcon) {
            border.setBackgroundColor(Color.parseColor("#00ffffff"));
            border.setPadding(0, 0, 0, 0);
        } else
            setBgForView(border, longClickBackground);
    }

    // 判断当前状态 是否可以拖动悬浮框
    private boolean canStartDrag() {
        if (isExpanded())
            return true;
        // The border holds the long-click drawable only after a long press on a collapsed button,
        // so the view itself records whether that press happened.
        return border.getBackground() == longClickBackground;
    }

    @SuppressWarnings("deprecation")
    private void setBgForView(View view, Drawable d) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(d);
        else
            view.setBackground(d);
    }

    private void updateGiftFlags() {
        if (floatInstance == null)
            return;

        // Badges are hidden while the panel that a tap opens for this side is showing.
        boolean show = (isRight ? leftExpansion : rightExpansion).getVisibility() != View.VISIBLE;
        if (!show) {
            giftFlagLeftTop.setVisibility(View.GONE);
            giftFlagRightTop.setVisibility(View.GONE);
            return;
        }

        boolean hasGift = GiftDialogManager.hasAvailableGift();
        boolean hasMessage = MessagePoller.isActive();
        boolean hasAuthRequest = AccountManager.getCurrentAccount().isAccountStateZero();
        // A pending gift, an active message poll or an account in state zero shows a badge. It
        // goes on the top-left corner when docked right and the top-right when docked left, away
        // from the edge.
        show = hasGift || hasMessage || hasAuthRequest;
        if (show) {
            giftFlagLeftTop.setVisibility(isRight ? View.VISIBLE : View.GONE);
            giftFlagRightTop.setVisibility(isRight ? View.GONE : View.VISIBLE);
        } else {
            giftFlagLeftTop.setVisibility(View.GONE);
            giftFlagRightTop.setVisibility(View.GONE);
        }
    }

    /**
     * 显示/隐藏状态改变
     */
    private void onDisplayChanged() {
        if (floatInstance == null)
            return;
    }

    /**
     * 显示该View
     */
    void show() {
        // Marks the flow active for FlowController and restarts the idle timer before making the
        // layout visible. Errors are only logged.
        try {
            FlowController.getInstance().flowActive = true;
            scheduleAutoHide();
            floatLayout.setVisibility(View.VISIBLE);
            updateGiftFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleAutoHide() {
        // Each call replaces the pending task, because a cancelled TimerTask cannot be scheduled
        // again.
        autoHide = true;

        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }

        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = MSG_SHOW;
                handler.sendMessage(message);
            }
        };

        // After destroy the timer is null, so nothing is scheduled on a removed button.
        if (autoHide && hideTimer != null && hideTask != null) {
            // The first tick comes after 6 s, then one every 3 s until cancelled. Only the first
            // applies the idle look while autoHide is set.
            hideTimer.schedule(hideTask, 6000, 3000); // 延迟6秒，之后每3秒
        }
    }

    private void cancelAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * The order matters. destroyed is set first so pending ticks and animation steps stop. Then
     * the window is removed and the singleton cleared so getInstance builds a new one, and finally
     * the timer thread is stopped. Position and isRight stay for the next instance.
     */
    public void destroy() {
        try {
            destroyed = true;
            FlowController.getInstance().flowActive = false;
            MessagePoller.removeMessageChangedListener(this);

            try {
                // The view is removed only while an instance is registered, so a second call does
                // not remove it again.
                if (floatInstance != null) {
                    windowManager.removeView(floatLayout);
                    floatInstance = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelAutoHide();
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

            handler.removeMessages(MSG_HIDE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all instances through the static position field. The idle tick and every snap step
     * update it, and initView reads it back.
     */
    public static class Position {
        public int posX, posY;

        public void setPosition(int x, int y) {
            posX = x;
            posY = y;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }
    }

    /**
     * 占位方法
     */
    private void noop() {

    }
}
