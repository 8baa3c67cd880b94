/*
 * Shows a draggable floating button in a system overlay window above the game, with a side panel
 * of menu items that open the user center on a chosen tab. getInstance creates one shared
 * instance, whose constructor inflates the layout, adds it to the WindowManager and registers for
 * message changes. Touches drag the button once it is long-pressed or expanded; on release it
 * slides to the nearer screen edge with a short bounce and the auto-hide timer restarts. The timer
 * posts HIDE_FLOAT to a main-thread handler that collapses the panel, shows an edge icon and dims
 * the window. The static isRight and position outlive destroy, so a new instance reopens on the
 * same side and height.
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
import com.talvinix.vvsdk.ui.adapter.FlowAdapter;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.popup.FlowClosePopup;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.AppUtils2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the button and the touch listener for both the button and its
 * container.
 */
public class FloatView implements View.OnClickListener, View.OnTouchListener, MessagePoller.MessageChangedListener {


    /**
     * Milliseconds before the first auto-hide message after scheduleAutoHide; DELAY_PERIOD then
     * repeats it every 3000 ms until the task is cancelled.
     */
    private final static int MAX_AUTO_HIDE_DELAY = 6000;
    private final static int DELAY_PERIOD = 3000;
    private final static int HIDE_FLOAT = 0;
    /**
     * Edge the button is docked to; static, so it carries over to a recreated instance and decides
     * the hidden icon, which panel opens and which badge corner is used.
     */
    private static boolean isRight = false;
    /**
     * Set by initView from ScreenUtil; half the width picks the docking edge and the full width is
     * the x used for a right-docked button.
     */
    private static int screenWidth = -1, screenHeight = -1;
    private static FloatView floatInstance;
    /*用于记录是否已经加入过floatView*/
    private boolean added = false;
    /**
     * Set once by destroy; the handler and every slide step check it so queued work stops touching
     * the removed window.
     */
    private boolean destroyed = false;
    /**
     * True from scheduleAutoHide until the first HIDE_FLOAT collapses the button, so later repeats
     * of the periodic timer only reapply the layout and record the position.
     */
    private boolean autoHide;
    private Timer hideTimer;
    private TimerTask hideTask;
    private ImageView flowImage, giftFlagLeftTop, giftFlagRightTop;
    private GridView leftGrid, rightGrid;
    private ViewGroup leftExpansion, rightExpansion, floatLayout;
    private FlowAdapter adapter;
    private View border;
    private float touchDownX, touchDownY;
    private android.view.WindowManager.LayoutParams layoutParams;
    private AdapterView.OnItemClickListener itemClickListener;
    private WindowManager windowManager;
    private FlowClosePopup deletePopup;
    /**
     * Bound to the main looper because the TimerTask runs on the Timer's own thread and cannot
     * touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) return;
            switch (msg.what) {
                case HIDE_FLOAT:
                    if (autoHide) {
                        autoHide = false;
                        applyBackground(false);
                        leftExpansion.setVisibility(View.GONE);
                        rightExpansion.setVisibility(View.GONE);
                        int resId;
                        if (isRight) {
                            resId = ResourceUtil.getDrawableId(AppConfig.getPlatform().getFloatIcons().getRightHiddenIcon());
                        } else {
                            resId = ResourceUtil.getDrawableId(AppConfig.getPlatform().getFloatIcons().getLeftHiddenIcon());
                        }
                        // Swaps in the platform's half-hidden icon for the docked side.
                        flowImage.setImageResource(resId);
                        updateBorder();
                        updateGiftFlags();
                        // Dims the window to mark the hidden state; the next touch down or click
                        // sets alpha back to 1.
                        layoutParams.alpha = 0.9f;
                    }
                    // Runs on every firing, including repeats after the collapse, and keeps the
                    // static position in step with the window.
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                    position.setPosition(layoutParams.x, layoutParams.y);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Loaded once per instance; updateBorder and canStartDrag compare drawables by reference
     * against these exact objects, so a fresh lookup in their place would never match.
     */
    private Drawable longClickBackground = ResourceUtil
            .getDrawable2("ml_shape_flow_longclick_bg"), iconNormal = ResourceUtil
            .getDrawable2(AppConfig.getPlatform().getFloatIcons().getNormalIcon()), activeIcon = ResourceUtil
            .getDrawable2(AppConfig.getPlatform().getFloatIcons().getActiveIcon());
    //获取悬浮窗的位置信息

    private static Position position = new Position();

    /**
     * Errors while building or adding the overlay, such as a BadTokenException when overlay
     * permission is refused, are only logged, so getInstance still returns an instance even when
     * no window was added.
     */
    private FloatView(Activity activity) {
        super();
        try {
            initView(activity);
            MessagePoller.addMessageChangedListener(this);
        } catch (Exception e) {
            Logger.info("创建浮窗错误: " + e.getMessage());
            e.printStackTrace();
            if (e instanceof WindowManager.BadTokenException) {
                Logger.error("创建浮窗错误-->BadTokenException!");
                if (e.getMessage().contains("permission denied")) {
                    Logger.error("没有悬浮窗权限!");
                }

            }
        }
    }

    /**
     * Creates the shared instance on the first call; later calls ignore the activity and return
     * the same object until destroy clears it.
     */
    public static FloatView getInstance(Activity activity) {
        if (floatInstance == null) {
            floatInstance = new FloatView(activity);
        }
        return floatInstance;
    }

    /**
     * True when either side panel is showing; dragging, the border and the long-press icon all
     * depend on it.
     */
    public boolean isExpanded() {
        return leftExpansion.getVisibility() == View.VISIBLE
            || rightExpansion.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == flowImage) {
            final ViewGroup expansion = isRight ? leftExpansion : rightExpansion;
            if (expansion.getVisibility() == View.GONE) {
                SdkApi.getInstance().logLabel("3-1");
                // Restores full opacity if the auto-hide had dimmed the window.
                if (layoutParams.alpha < 1) {
                    layoutParams.alpha = 1;
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                }
                flowImage.setImageResource(ResourceUtil.getDrawableId("sqwl_ic_flow_close"));
                expansion.setVisibility(View.VISIBLE);
                applyBackground(true);
            } else {
                SdkApi.getInstance().logLabel("3-3");
                applyBackground(false);
                // Hiding is deferred to a posted runnable, so the panel is still visible when
                // updateBorder and updateGiftFlags run below and both treat the button as
                // expanded.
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
        } else destroy();
    }

    private boolean vibrated = false;

    /**
     * Every event first cancels the pending auto-hide. DOWN stores the finger's offset inside the
     * view, MOVE drags when allowed, UP or CANCEL docks and animates. Returning false lets click
     * and long-click still fire; exceptions go to CrashHandler.
     */
    public boolean onTouch(View v, MotionEvent event) {
        try {
            cancelAutoHide();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    layoutParams.alpha = 1;
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    vibrated = false;
                    // Releasing over the close popup's hide area removes the float instead of
                    // docking it.
                    if (deletePopup != null && deletePopup.isShowing()) {
                        boolean hide = deletePopup.checkFlowAtHideArea(floatLayout);
                        deletePopup.dismiss();
                        if (hide) {
                            destroy();
                            return true;
                        }
                    }

                    /**
                     * 落点距离页面左右两边的距离
                     */
                    int distanceX;
                    // Edge chosen by the window's left x: with screenWidth 1080, x 600 and width
                    // 120, the button docks right and must slide 1080 - (600 + 120) = 360 px.
                    if (layoutParams.x >= screenWidth / 2) {
                        distanceX = screenWidth - (layoutParams.x + floatLayout.getWidth());
                        isRight = true;
                    } else {
                        isRight = false;
                        distanceX = layoutParams.x;
                    }
                    DebugLog.logError("mIsRight:" + isRight);
                    DebugLog.logError("distanceX:" + distanceX + " wmParams.x:"
                        + layoutParams.x + " mFloatLayout.getWidth():" + floatLayout.getWidth());
                    // 判断是否有展开面板
                    boolean flag = leftExpansion.getVisibility() != View.VISIBLE
                        && rightExpansion.getVisibility() != View.VISIBLE;
                    // With no panel open the button goes back to its normal icon; otherwise the
                    // open panel moves to the side facing into the screen for the new edge.
                    if (flag) {
                        flowImage.setImageDrawable(iconNormal);
                        updateBorder();
                    } else {
                        rightExpansion.setVisibility(isRight ? View.GONE : View.VISIBLE);
                        leftExpansion.setVisibility(isRight ? View.VISIBLE : View.GONE);
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    }

                    // Slides distanceX toward the edge, bounces back by a tenth of it, then
                    // returns by the same tenth; each step reposts itself after 10 ms. For 360 px:
                    // bounce 36, return 36, start speed 3.6, cap 36.
                    final Runnable slideRunnable = new Runnable() {
                        /**
                         * 剩余总距离
                         */
                        int remainingDistance = distanceX;
                        /**
                         * 反向回弹的距离
                         */
                        int highDistance = remainingDistance / 10;
                        /**
                         * 回弹后再次贴边的距离
                         */
                        int lowDistance = remainingDistance / 10;
                        /**
                         * 当前速度
                         */
                        float speed = remainingDistance / 100.0f;
                        float maxSpeed = remainingDistance / 10.0f;

                        @Override
                        public void run() {
                            animate();
                        }

                        private void animate() {
                            if (destroyed) return;
                            // All three phases used up, which is also true on the first call when
                            // distanceX is 0 or less; a right-docked button is set to x =
                            // screenWidth and the hide timer restarts.
                            if (remainingDistance <= 0
                                && highDistance <= 0
                                && lowDistance <= 0) {
                                if (isRight) {
                                    layoutParams.x = screenWidth;
                                }
                                scheduleAutoHide();
                                return;
                            }
                            int delta = 0;
                            if (remainingDistance > 0) {
                                int dx = accelerate();
                                // The approach step is clamped to what remains, and the speed is
                                // set for the bounce: a 36 px bounce gives 36 / 10 * 3 = 10.8.
                                if (dx >= remainingDistance) {
                                    dx = remainingDistance;
                                    // 减速
                                    speed = highDistance / 10.0f * 3.0f;
                                }
                                remainingDistance -= dx;
                                delta = isRight ? dx : -dx;
                            } else if (highDistance > 0) {
                                int dx = decelerate();
                                if (dx >= highDistance) {
                                    dx = highDistance;
                                    // The bounce ends clamped, and the return phase starts at a
                                    // tenth of its length, 3.6 for 36 px.
                                    speed = lowDistance / 10.0f;
                                }
                                highDistance -= dx;
                                delta = isRight ? -dx : dx;
                            } else if (lowDistance > 0) {
                                int dx = accelerate();
                                if (dx > lowDistance) {
                                    dx = lowDistance;
                                }
                                lowDistance -= dx;
                                delta = isRight ? dx : -dx;
                            }
                            layoutParams.x += delta;
                            // If destroy ran during this step, the removed view is not updated;
                            // only the docked x is recorded in position.
                            if (destroyed) {
                                layoutParams.x = isRight ? screenWidth : 0;
                                position.setPosition(layoutParams.x, layoutParams.y);
                            } else {
                                windowManager.updateViewLayout(floatLayout, layoutParams);
                                position.setPosition(layoutParams.x, layoutParams.y);
                            }
                            ThreadUtils.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animate();
                                }
                            }, 10);
                        }

                        // Multiplies speed by 0.9 each step with a floor of 1 px, so the bounce
                        // slows as it moves away from the edge.
                        private int decelerate() {
                            speed *= 0.9;
                            if (speed <= 1)
                                speed = 1;
                            return (int) speed;
                        }

                        // Multiplies speed by 1.2 each step, capped at maxSpeed and floored at 1
                        // px so every step advances: 3.6, 4.32, 5.18 and so on up to 36.
                        private int accelerate() {
                            speed *= 1.2;
                            if (speed >= maxSpeed)
                                speed = maxSpeed;
                            if (speed <= 1)
                                speed = 1;
                            return (int) speed;
                        }
                    };
                    floatLayout.post(slideRunnable);
                    touchDownX = touchDownY = 0;
                    // The edge-slide label is logged only when the button actually had to move.
                    if (distanceX != 0)
                        SdkApi.getInstance().logLabel("3-2");
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts only after a long press has set the long-click border, or
                    // while a panel is open.
                    if (!canStartDrag())
                        return false;
                    float moveX = event.getX();
                    float moveY = event.getY();
                    /**
                     * 防抖阈值
                     */
                    final int THRESHOLD = 3;
                    // 防抖
                    if (Math.abs(touchDownX - moveX) > THRESHOLD
                        || Math.abs(touchDownY - moveY) > THRESHOLD) {
                        // Raw screen coordinates minus the press offset keep the same point of the
                        // button under the finger.
                        layoutParams.x = (int) (event.getRawX() - touchDownX);
                        layoutParams.y = (int) (event.getRawY() - touchDownY);
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                        if (deletePopup == null) {
                            deletePopup = new FlowClosePopup();
                        }
                        // While dragging, the close popup stays shown and the phone vibrates for
                        // 500 ms each time the button enters or leaves its hide area; vibrated
                        // records which side of that boundary it was last on.
                        deletePopup.showDirectly();
                        boolean delete = deletePopup.checkFlowAtHideArea(floatLayout);
                        if (delete && !vibrated) {
                            try {
                                Vibrator vibrator =
                                    (Vibrator) ActivityTracker.getApplication().getSystemService(
                                            Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            vibrated = true;
                        } else if (vibrated && !delete) {
                            try {
                                Vibrator vibrator =
                                    (Vibrator) ActivityTracker.getApplication().getSystemService(
                                            Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            vibrated = false;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.getInstance().reportCrash(e);
            return false;
        }
        return false;
    }

    /**
     * Expanded uses the panel background shape; collapsed sets a transparent colour and removes
     * the padding.
     */
    private void applyBackground(boolean expand) {
        if (expand) {
            floatLayout.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_flow_expand_bg"));
        } else {
            floatLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            floatLayout.setPadding(0, 0, 0, 0);
        }
    }

    @SuppressWarnings("NewApi")
    private void initView(Activity activity) {
        screenWidth = ScreenUtil.getScreenSize(activity).x;
        screenHeight = ScreenUtil.getScreenSize(activity).y;
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getApplicationContext()
                                                .getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            Logger.error("wmParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY");
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 25) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            Logger.error("wmParams.type = LayoutParams.TYPE_TOAST");
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            Logger.error("wmParams.type = LayoutParams.TYPE_PHONE");
        }
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        int flowViewWidth = ScreenUtil.dp2px(40);
        // Centres the button around mid-height: a 1920 px screen at density 3 gives 960 - 120 =
        // 840.
        layoutParams.y = screenHeight / 2 - flowViewWidth;
        //获取悬浮窗位置信息
        if (position.getPosY() == 0 && position.getPosX() == 0) {
            position.setPosition(layoutParams.x, layoutParams.y);
        } else {
            if (isRight) {
                layoutParams.x = screenWidth;
            } else {
                layoutParams.x = 0;
            }
            layoutParams.y = position.getPosY();
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayout =
            (ViewGroup) LayoutInflater
                .from(activity)
                .inflate(ResourceUtil.getLayoutId(activity, "ml_flowview"), null);

        // Keeps this instance from adding the same layout to the window manager twice.
        if (!added) {
            windowManager.addView(floatLayout, layoutParams);
            added = true;
        }
        flowImage = (ImageView) floatLayout.findViewById(ResourceUtil.getIdResource("flow_image"));
        leftGrid = (GridView) floatLayout.findViewById(ResourceUtil.getIdResource("lv_left"));
        rightGrid = (GridView) floatLayout.findViewById(ResourceUtil.getIdResource("lv_right"));

        adapter = new FlowAdapter();
        // Each grid is 38 dp per menu item with one column per item, so all items sit in one row;
        // both grids share the same LayoutParams object and the same adapter.
        int itemWidth = AppUtils2.dpToPx(38) * adapter.getCount();
        ViewGroup.LayoutParams leftParams = leftGrid.getLayoutParams();
        leftParams.width = itemWidth;
        leftGrid.setLayoutParams(leftParams);
        rightGrid.setLayoutParams(leftParams);
        leftGrid.setNumColumns(adapter.getCount());
        rightGrid.setNumColumns(adapter.getCount());
        leftGrid.setAdapter(adapter);
        rightGrid.setAdapter(adapter);

        // Tab types 1 to 8 open the user center on the tab with the same number and log a label
        // and page; type 6 also passes the default and "more" page URLs in a Bundle. Type 9 and
        // any other value do nothing.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                MainConfig.MenuItem item = (MainConfig.MenuItem) (adapter.getItem(position));
                if (item.getTabType() == 1) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 1);
                    SdkApi.getInstance().logLabel("3-4");
                    SdkApi.getInstance().logPage("3-1");
                } else if (item.getTabType() == 2) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 2);
                    SdkApi.getInstance().logLabel("3-9");
                    SdkApi.getInstance().logPage("3-2");
                } else if (item.getTabType() == 3) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 3);
                    SdkApi.getInstance().logLabel("3-10");
                    SdkApi.getInstance().logPage("3-3");
                } else if (item.getTabType() == 4) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 4);
                    SdkApi.getInstance().logLabel("3-11");
                    SdkApi.getInstance().logPage("3-4");
                } else if (item.getTabType() == 5) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 5);
                    SdkApi.getInstance().logLabel("3-12");
                    SdkApi.getInstance().logPage("3-5");
                } else if (item.getTabType() == 6) {
                    Bundle bundleForMore = new Bundle();
                    bundleForMore.putString("H5_URL", AppConfig.buildDefaultUrl());
                    bundleForMore.putString("H5_LEVEL1_INDEX_URL", AppConfig.getMoreUrl());
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 6, bundleForMore);
                    SdkApi.getInstance().logLabel("3-6");
                    SdkApi.getInstance().logPage("3-6");
                } else if (item.getTabType() == 7) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 7);
                    SdkApi.getInstance().logLabel("3-8");
                    SdkApi.getInstance().logPage("3-7");
                } else if (item.getTabType() == 8) {
                    AtyUserCenter.start(ActivityTracker.getGameActivity(), 8);
                    SdkApi.getInstance().logLabel("3-5");
                    SdkApi.getInstance().logPage("3-8");
                } else if (item.getTabType() == 9) {

                }
            }
        };
        leftGrid.setOnItemClickListener(itemClickListener);
        rightGrid.setOnItemClickListener(itemClickListener);

        border = floatLayout.findViewById(ResourceUtil.getIdResource("lyt_flowImageBorder"));
        giftFlagLeftTop =
            (ImageView) floatLayout.findViewById(ResourceUtil.getIdResource("iv_giftFlag_leftTop"));
        giftFlagRightTop =
            (ImageView) floatLayout.findViewById(ResourceUtil
                .getIdResource("iv_giftFlag_rightTop"));

        if (!Validator.isHttpUrl(AppConfig.getInfoPageUrl())) {

        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        }

        leftExpansion =
            (ViewGroup) floatLayout.findViewById(ResourceUtil.getIdResource("lyt_expansionAreaLeft"));
        rightExpansion =
            (ViewGroup) floatLayout.findViewById(ResourceUtil
                .getIdResource("lyt_expansionAreaRight"));
        flowImage.setImageDrawable(iconNormal);
        flowImage.setOnClickListener(this);
        // A long press shows the active icon and, through updateBorder, the long-click border that
        // canStartDrag checks; returning true consumes the press so the click toggle does not also
        // fire.
        flowImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Logger.error("-------onLongClick---");
                if (!isExpanded()) {
                    flowImage.setImageDrawable(activeIcon);
                    updateBorder();
                }
                return true;
            }
        });
        flowImage.setOnTouchListener(this);
        floatLayout.setOnTouchListener(this);
        // The Timer must exist before scheduleAutoHide, which schedules nothing while hideTimer is
        // null.
        hideTimer = new Timer();
        scheduleAutoHide();
    }

    /**
     * The long-click border shows only while collapsed and while the button holds the activeIcon
     * object itself; every other state clears it.
     */
    private void updateBorder() {
        if (isExpanded() || flowImage.getDrawable() != activeIcon) {
            border.setBackgroundColor(Color.parseColor("#00ffffff"));
            border.setPadding(0, 0, 0, 0);
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                border.setBackground(longClickBackground);
            } else {
                border.setBackgroundDrawable(longClickBackground);
            }
        }
    }

    private boolean canStartDrag() {
        if (isExpanded()) return true;
        return border.getBackground() == longClickBackground;
    }

    private void noop() {
    }

    /**
     * No badge while the panel on the opening side is visible. Otherwise one badge, on the top
     * corner facing into the screen, shows when a gift is available, the message poller is active
     * or the account has a pending notice.
     */
    private void updateGiftFlags() {
        if (floatInstance == null) return;
        boolean expanded = (isRight ? leftExpansion : rightExpansion).getVisibility() == View.VISIBLE;
        if (expanded) {
            giftFlagLeftTop.setVisibility(View.GONE);
            giftFlagRightTop.setVisibility(View.GONE);
        } else {
            boolean hasGift = GiftDialogManager.hasAvailableGift();
            boolean hasMessage = MessagePoller.isActive();
            boolean hasNotice = AccountManager.getCurrentAccount().hasPendingNotice();
            boolean visible = hasGift || hasMessage || hasNotice;
            if (visible) {
                giftFlagLeftTop.setVisibility(isRight ? View.VISIBLE : View.GONE);
                giftFlagRightTop.setVisibility(isRight ? View.GONE : View.VISIBLE);
            } else {
                giftFlagLeftTop.setVisibility(View.GONE);
                giftFlagRightTop.setVisibility(View.GONE);
            }
        }

    }

    private void onDisplayChanged() {
        if (floatInstance == null) return;
    }

    /**
     * Marks the controller active, restarts the auto-hide countdown and makes the layout visible;
     * exceptions are only printed.
     */
    void show() {
        try {
            FlowController.getInstance().flowActive = true;
            scheduleAutoHide();
            floatLayout.setVisibility(View.VISIBLE);
            updateGiftFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending task with one that first fires after 6000 ms and then every 3000 ms,
     * each time handing HIDE_FLOAT to the main-thread handler.
     */
    private void scheduleAutoHide() {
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
                Message msg = handler.obtainMessage();
                msg.what = HIDE_FLOAT;
                handler.sendMessage(msg);
            }
        };
        // autoHide and hideTask were set just above, so only hideTimer decides whether anything is
        // scheduled.
        if (autoHide && hideTimer != null && hideTask != null) {
            hideTimer.schedule(hideTask, MAX_AUTO_HIDE_DELAY, DELAY_PERIOD);
        }
    }

    /**
     * Cancels only the pending task; the Timer thread stays alive for the next schedule.
     */
    private void cancelAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Sets destroyed first so pending slide steps and hide messages stop, then unregisters,
     * removes the window and clears the shared instance so getInstance builds a new one, and stops
     * the Timer thread. The static isRight and position are kept.
     */
    public void destroy() {
        try {
            destroyed = true;
            FlowController.getInstance().flowActive = false;
            MessagePoller.removeMessageChangedListener(this);
            try {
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
            handler.removeMessages(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable holder for the window's last x,y, shared through the static position field.
     */
    public static class Position {
        public int posX;
        public int posY;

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
}
