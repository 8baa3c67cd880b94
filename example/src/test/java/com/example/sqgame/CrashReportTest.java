package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * F4 崩溃上报：初始化后游戏进程里某个线程抛出未捕获的异常 → CrashHandler → sdk/saveLog.do（后台替身记下）；
 * 发送失败时留在本地，下次初始化时重发。
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void uncaughtExceptionIsReportedAndResentAfterAFailedSend() throws Exception {
        backend = GameHarness.startBackend();
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null);

        crash("游戏线程崩溃 first");
        waitFor("crash report", () -> saveLog("游戏线程崩溃 first") != null);
        String report = saveLog("游戏线程崩溃 first");
        System.out.println("[test] " + report.substring(0, Math.min(report.length(), 300)));
        assertTrue(report, report.contains("type=1") && report.contains("java.lang.IllegalStateException"));
        assertTrue("device dump", report.contains("MODEL=robolectric"));

        // 后台不可达：上报失败，留到下次初始化
        GameHarness.stopBackend(backend);
        crash("游戏线程崩溃 second");
        Thread.sleep(3000);   // 连接被拒，各备用地址很快都失败

        backend = GameHarness.startBackend();
        GameActivity again = GameHarness.startGame();
        waitFor("init event", () -> event(again, 1) != null);
        waitFor("resent crash report", () -> saveLog("游戏线程崩溃 second") != null);
        System.out.println("[test] resent at next init: " + saveLog("游戏线程崩溃 second").substring(0, 120));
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
