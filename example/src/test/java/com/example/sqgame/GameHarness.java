package com.example.sqgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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

    /** 后台替身（空闲端口），SDK 经 http 代理到达它；bramelio 插件的 plugin_phone 设置指向它的支付服务器与公钥 */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(GameActivity.APP_ID, GameActivity.APP_KEY).start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("plugin_phone.server", server.url().replaceFirst("/$", ""));   // bramelio 插件的支付服务器：api/payment
        System.setProperty("plugin_phone.rsak", server.bramelio.publicKey());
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
        return startHost(GameActivity.class);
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
        permissionsResult(activity, request, granted);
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
        assertNotNull("not in the manifest: " + type.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started[0], 0));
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
        idle(600);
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

    /** 游戏清单里的 meta-data（应用级），可改成另一款游戏的清单所写（startGame 之前；SDK 经 PackageManager 读取） */
    public static android.os.Bundle manifestMetaData() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new android.os.Bundle();
        }
        return info.metaData;
    }

    /** 给后台替身的启动数据（BackendServer.seed），键值成对给出 */
    public static void seed(BackendServer backend, String kind, String... keysAndValues) {
        Map<String, String> form = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        backend.seed(kind, form);
    }

    /** 玩家在 SDK 的登录界面输入账号密码、勾选协议、点登录，等到登录事件 4 */
    public static void login(GameActivity game, String account, String password) {
        game.login();
        loginOn(game, nextActivity(com.talvinix.vvsdk.ui.activity.AtyLoginRegister.class), account, password);
    }

    /** 同上，在已打开的登录界面上 */
    public static void loginOn(GameActivity game, Activity screen, String account, String password) {
        type(view(screen, "edit_account"), account);
        type(view(screen, "edit_password"), password);
        ((android.widget.CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("login event", event(game, 4));
    }

    /** 玩家离开游戏（如去系统设置）再回来：栈顶的界面 pause、stop，再 restart、start、resume */
    public static void leaveAndReturn() {
        ActivityController<?> controller = STACK.get(top());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 显示中的窗口（对话框、PopupWindow、悬浮球）里含该 id 名且符合条件的 View（最上面的）；等到它出现 */
    public static View windowView(String idName, java.util.function.Predicate<View> match) {
        final View[] found = new View[1];
        waitFor("window with " + idName, () -> (found[0] = shownWindowView(idName, match)) != null);
        return found[0];
    }

    /** 同上，不等待；没有时为 null */
    public static View shownWindowView(String idName, java.util.function.Predicate<View> match) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        View found = null;
        for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) shadowOf(
                (android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            View v = root.findViewById(id(app, idName));
            if (v != null && root.isShown() && match.test(v)) {
                found = v;
            }
        }
        return found;
    }

    /** 运行主线程消息、让后台线程执行 millis 毫秒 */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("idle", millis + 5_000, () -> System.currentTimeMillis() >= end);
    }

    /**
     * 时间过去 d：每个 java.util.Timer 的任务（SDK 的心跳、实名提醒、倒计时按真实时间用它）提前 d 到期，如同等了 d。
     * 用 Timer 自己的队列（需 --add-opens java.base/java.util=ALL-UNNAMED，见 example/pom.xml）。
     */
    public static void advanceTimers(Duration d) {
        try {
            java.lang.reflect.Field next = java.util.TimerTask.class.getDeclaredField("nextExecutionTime");
            next.setAccessible(true);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!"java.util.TimerThread".equals(t.getClass().getName())) {
                    continue;
                }
                java.lang.reflect.Field q = t.getClass().getDeclaredField("queue");
                q.setAccessible(true);
                Object queue = q.get(t);
                java.lang.reflect.Field tasks = queue.getClass().getDeclaredField("queue");
                java.lang.reflect.Field size = queue.getClass().getDeclaredField("size");
                tasks.setAccessible(true);
                size.setAccessible(true);
                synchronized (queue) {
                    Object[] heap = (Object[]) tasks.get(queue);
                    for (int i = 1; i <= size.getInt(queue); i++) {
                        next.setLong(heap[i], next.getLong(heap[i]) - d.toMillis());
                    }
                    queue.notify();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle(200);
    }

    /** 如系统所做：以 startActivityForResult 启动的界面结束后，把它的结果（setResult）交给启动它的界面 */
    public static void deliverResult(Activity caller, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等到 SDK 的最新提示（Toast）是这段文字 */
    public static void toast(String text) {
        try {
            waitFor("toast", 5_000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals("latest toast", text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** 启动游戏，允许权限，等初始化成功（事件 1） */
    public static GameActivity startInitialized() {
        GameActivity game = startGame();
        grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null);
        return game;
    }

    /** 后台替身里已有的账号（phone 为 null：没有绑定手机） */
    public static void seedAccount(BackendServer backend, String account, String password, String phone) {
        backend.seed("account", form("account", account, "password", password, "phone", phone));
    }

    /**
     * 系统把权限对话框的结果交回 Activity（Activity.dispatchRequestPermissionsResult：清掉"申请中"标记，再调
     * onRequestPermissionsResult），这样之后的申请会再弹出对话框，而不是立即得到空结果
     */
    public static void permissionsResult(Activity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }

    /**
     * 游戏下次启动时，上次留在设备上的存储（应用数据目录、外部存储）还在。keepStorage 把它们存到
     * target/next-start/名 下；下次启动（新的 Robolectric sandbox：新进程，SDK 的静态状态从头开始）在启动游戏前用
     * restoreStorage 放回。
     */
    public static void keepStorage(String name) throws IOException {
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(GameHarness.class.getClassLoader(),
                "android.app.QueuedWork"), "waitToFinish"); // SharedPreferences 的 apply() 写完
        File kept = new File("target/next-start", name);
        copyTree(new File(kept, "data"), null);
        copyTree(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), new File(kept, "data"));
        copyTree(new File(kept, "external"), null);
        copyTree(Environment.getExternalStorageDirectory(), new File(kept, "external"));
    }

    public static void restoreStorage(String name) throws IOException {
        File kept = new File("target/next-start", name);
        assertTrue("no storage kept from the first start (" + kept + ")", new File(kept, "data").isDirectory());
        copyTree(new File(kept, "data"), new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
        copyTree(new File(kept, "external"), Environment.getExternalStorageDirectory());
    }

    /** 把 from 下的文件复制到 to 下；to 为 null 时删除 from */
    private static void copyTree(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(from.toPath())) {
            paths = walk.sorted(to == null ? Comparator.reverseOrder() : Comparator.naturalOrder()).collect(Collectors.toList());
        }
        for (Path path : paths) {
            if (to == null) {
                Files.delete(path);
            } else if (Files.isDirectory(path)) {
                Files.createDirectories(to.toPath().resolve(from.toPath().relativize(path)));
            } else {
                Files.copy(path, to.toPath().resolve(from.toPath().relativize(path)), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** {@link #startInitialized}、{@link #login}；账号没绑手机，SDK 登录后提示绑定，点取消 */
    public static GameActivity startAndLogin(String account, String password) {
        GameActivity game = startInitialized();
        login(game, account, password);
        click(view(dialogWith("btn_bind"), "btn_cancel"));
        return game;
    }

    /** 按 id 名在某个 View（列表的一行、悬浮窗等）里找 View */
    public static View view(View parent, String idName) {
        return found(idName, parent.findViewById(id(parent.getContext(), idName)));
    }

    /** TextView（含 Button）显示的文字 */
    public static String text(View textView) {
        return String.valueOf(((android.widget.TextView) textView).getText());
    }

    /** 后台替身的数据 k1, v1, k2, v2, … */
    public static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** 像页面脚本或另一台设备上的客户端那样，向后台替身 POST 表单，返回应答 */
    public static String post(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** 界面上有该 id 名的 View 且正显示（用于等待异步出现的页面） */
    public static boolean shown(Activity activity, String idName) {
        View v = activity.findViewById(id(activity, idName));
        return v != null && v.isShown();
    }

    /** 后台替身答过的请求：它打印的 "[backend] POST 路径 {参数} -> state" 行，从 watchRequests() 起记下 */
    private static final java.util.List<String> REQUESTS = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public static void watchRequests() {
        System.setOut(new java.io.PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("[backend] POST ")) {
                    REQUESTS.add(line);
                }
                super.println(line);
            }
        });
    }

    /** 替身答过的某路径的请求，每个为参数表（另有 "state"：它的应答） */
    public static java.util.List<Map<String, String>> requests(String path) {
        java.util.List<Map<String, String>> found = new java.util.ArrayList<>();
        synchronized (REQUESTS) {
            for (String line : REQUESTS) {
                String head = "[backend] POST " + path + " {";
                int end = line.lastIndexOf("} -> ");
                if (line.startsWith(head) && end > 0) {
                    Map<String, String> params = new LinkedHashMap<>();
                    for (String pair : line.substring(head.length(), end).split(", (?=[A-Za-z_]+=)")) {
                        params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                    params.put("state", line.substring(end + 5).split(" ", 2)[0]);
                    found.add(params);
                }
            }
        }
        return found;
    }

    /** SDK 的字符串资源（按名字） */
    public static String string(android.content.Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** 启动另一个宿主 Activity（如 AIR 宿主）作为栈底（create、start、resume） */
    public static <T extends Activity> T startHost(Class<T> type) {
        STACK.clear();
        PAUSED.clear();
        return push(Robolectric.buildActivity(type));
    }

    /** 页面跳到 url（链接、脚本或重定向）：如 WebView 所做，先问它的 WebViewClient，没被拦下时加载 */
    public static void navigate(android.webkit.WebView web, String url) {
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 手指在屏幕坐标 (x, y) 处按下、移动或抬起：如系统所做，交给该处窗口的根 View（窗口内坐标，raw 为屏幕坐标） */
    public static void touch(View window, int action, int x, int y) {
        View root = window.getRootView();
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        event.offsetLocation(-at[0], -at[1]);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 该 View 里显示中的 WebView（如用户中心的 H5 页），没有时为 null */
    public static android.webkit.WebView shownWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return v.isShown() ? (android.webkit.WebView) v : null;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = shownWebView(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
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

    /** SDK 以该 action 启动的下一个 Intent（如交给系统安装器的 ACTION_VIEW），之前启动的别的界面略过 */
    public static Intent nextIntent(String action) {
        final Intent[] started = new Intent[1];
        waitFor(action, 15_000, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && action.equals(i.getAction())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
