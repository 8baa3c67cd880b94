package com.example.sqgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * 示例游戏和各业务测试共用的小工具：在空闲端口上启动后台替身并设置代理、在 Robolectric 中启动游戏、
 * 等待条件（期间运行主线程消息并让后台线程执行）、取 SDK 启动的界面、按 id 名找 View、输入、点击。
 */
public final class GameHarness {

    /** Activity 栈（最后一个在最上面）与其中已暂停的 */
    private static final Map<Activity, ActivityController<?>> STACK = new LinkedHashMap<>();
    private static final Set<Activity> PAUSED = new HashSet<>();

    private GameHarness() {
    }

    /** 后台替身（空闲端口），SDK 经 http 代理到达它 */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(GameActivity.APP_ID, GameActivity.APP_KEY).start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** 停止替身；代理设置留着，测试结束后仍在跑的 SDK 请求只会连到已关闭的本机端口，不会去代码里写的主机 */
    public static void stopBackend(BackendServer server) {
        if (server != null) {
            server.stop();
        }
    }

    /** 启动游戏的 Activity（create、start、resume） */
    public static GameActivity startGame() {
        STACK.clear();
        PAUSED.clear();
        return push(Robolectric.buildActivity(GameActivity.class));
    }

    /** 新界面盖到栈顶：下面的暂停（SDK 的界面是半透明主题，下面的不 stop），新的 create、start、resume */
    private static <T extends Activity> T push(ActivityController<T> controller) {
        Activity top = top();
        if (top != null && PAUSED.add(top)) {
            STACK.get(top).pause();
        }
        STACK.put(controller.get(), controller.setup());
        return controller.get();
    }

    private static Activity top() {
        Activity top = null;
        for (Activity a : STACK.keySet()) {
            top = a;
        }
        return top;
    }

    /** 如系统所做：调用了 finish 的界面 pause、stop、destroy，之后栈顶的界面 resume */
    private static void settle() {
        boolean finished = false;
        for (Iterator<Map.Entry<Activity, ActivityController<?>>> it = STACK.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Activity, ActivityController<?>> e = it.next();
            if (e.getKey().isFinishing()) {
                (PAUSED.remove(e.getKey()) ? e.getValue() : e.getValue().pause()).stop().destroy();
                it.remove();
                finished = true;
            }
        }
        Activity top = top();
        if (finished && top != null && PAUSED.remove(top)) {
            STACK.get(top).resume();
        }
    }

    /** 玩家在系统的权限对话框里允许 SDK 申请的权限：等到申请，关掉该对话框，授权并把结果交给游戏；返回申请的权限 */
    public static String[] grantPermissions(Activity activity) {
        waitFor("permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return request.requestedPermissions;
    }

    /** 运行主线程消息、让后台线程执行，直到条件成立；超时则失败 */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 10_000, condition);
    }

    /** SDK 启动的下一个 Activity：等它的 Intent，再按该 Intent 建立并显示在栈顶 */
    public static <T extends Activity> T nextActivity(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(String.valueOf(started[0]), type.getName(),
                started[0].getComponent() == null ? null : started[0].getComponent().getClassName());
        return push(Robolectric.buildActivity(type, started[0]));
    }

    /** 玩家关掉界面（返回键） */
    public static void close(Activity activity) {
        activity.finish();
        settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SDK 显示中的、含该 id 名的 View 的对话框 */
    public static Dialog dialogWith(String idName) {
        final Dialog[] found = new Dialog[1];
        waitFor("dialog with " + idName, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id(d.getContext(), idName)) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** 按 id 名找 View（如 ResourceUtil：getIdentifier(名, "id", 包名)） */
    public static View view(Activity activity, String idName) {
        return found(idName, activity.findViewById(id(activity, idName)));
    }

    public static View view(Dialog dialog, String idName) {
        return found(idName, dialog.findViewById(id(dialog.getContext(), idName)));
    }

    private static int id(android.content.Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    private static View found(String idName, View view) {
        assertNotNull("no view " + idName, view);
        return view;
    }

    public static void type(View editText, String text) {
        ((EditText) editText).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点击。玩家两次点击之间总隔一会儿：先等 0.6 秒（SDK 的防重复点击 ClickGuard 按 System.currentTimeMillis 判断） */
    public static void click(View view) {
        long end = System.currentTimeMillis() + 600;
        waitFor("a player's pause", 5_000, () -> System.currentTimeMillis() >= end);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 游戏收到的某个事件（参数表），没有时为 null */
    public static Object[] event(GameActivity game, int id) {
        synchronized (game.events) { // SDK 也会在后台线程发事件（支付结果）
            for (Object[] e : game.events) {
                if (((Integer) e[0]) == id) {
                    return e;
                }
            }
        }
        return null;
    }

    /** 以该 Intent 启动游戏（如平台 App 带着参数拉起游戏） */
    public static GameActivity startGame(Intent intent) {
        STACK.clear();
        PAUSED.clear();
        return push(Robolectric.buildActivity(GameActivity.class, intent));
    }

    /** 玩家切到别的 App 再回来：栈顶的界面 pause、stop，再 restart（含 start）、resume */
    public static void switchAwayAndBack() {
        STACK.get(top()).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
