package com.example.sqgame;

import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * F4 崩溃上报：初始化后游戏进程里某个线程抛出未捕获的异常 → CrashHandler → sdk/saveLog.do（后台替身记下）；
 * 发送失败时留在本地，游戏下次启动初始化时重发。两次启动按名称顺序运行，第二次用新的 sandbox（新进程），
 * 设备存储是第一次留下的（GameHarness.keepStorage/restoreStorage）。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashReportTest {

    private static final String STORAGE = "crash-report";

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void start1_uncaughtExceptionIsReportedOrKept() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.startInitialized();

        crash("游戏线程崩溃 first");
        waitFor("crash report", () -> saveLog("游戏线程崩溃 first") != null);
        String report = saveLog("游戏线程崩溃 first");
        System.out.println("[test] " + report.substring(0, Math.min(report.length(), 200)));
        assertTrue(report, report.contains("type=1") && report.contains("java.lang.IllegalStateException: 游戏线程崩溃 first"));
        assertTrue("device dump", report.contains("MODEL=robolectric"));

        // 后台不可达：上报失败，留到下次启动
        GameHarness.stopBackend(backend);
        crash("游戏线程崩溃 second");
        Thread.sleep(3000);   // 连接被拒，各备用地址很快都失败
        assertNull(saveLog("游戏线程崩溃 second"));
        GameHarness.keepStorage(STORAGE);
    }

    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "next.start.crash"})
    public void start2_theKeptReportIsSentAtTheNextInit() throws Exception {
        GameHarness.restoreStorage(STORAGE);
        backend = GameHarness.startBackend();
        GameHarness.startInitialized();
        waitFor("resent crash report", () -> saveLog("游戏线程崩溃 second") != null);
        System.out.println("[test] 下次启动时重发：" + saveLog("游戏线程崩溃 second").substring(0, 120));
    }

    /** 游戏进程里的一个线程抛出未捕获的异常 */
    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "game-worker");
        t.start();
        t.join();
    }

    private String saveLog(String text) {
        for (String r : backend.reports()) {
            if (r.startsWith("sdk/saveLog.do") && r.contains(text)) {
                return r;
            }
        }
        return null;
    }
}
