package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * A12 接入自检 CpCheck：设备上装了自检 App（com.talvinix.vvsdk.cpcheck）时，SDK 把游戏调用的 init、login、pay、exit
 * 记到 vvsdk/cpCheckInfo.txt，退出时把检查结果写到 vvsdk/cpCheckResult.txt。
 */
@RunWith(RobolectricTestRunner.class)
public class CpCheckTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void integrationSelfCheckWritesItsReports() throws Exception {
        PackageInfo checker = new PackageInfo();
        checker.packageName = "com.talvinix.vvsdk.cpcheck";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(checker);
        backend = GameHarness.startBackend();
        Map<String, String> account = new HashMap<>();
        account.put("account", "player01");
        account.put("password", "abc123456");
        account.put("realName", "张三");
        account.put("idCard", "11010519491231002X");
        backend.seed("account", account);

        GameActivity game = GameHarness.startAndLogin("player01", "abc123456");

        game.pay("CP" + System.currentTimeMillis(), 600);
        GameHarness.close(nextActivity(AtyMLH5.class));
        waitFor("pay cancel event", () -> event(game, 8) != null);

        game.exitGame(1, 0);
        Dialog exitDialog = dialogWith("tv_tipContent");
        click(view(exitDialog, "btn_confirm"));
        waitFor("exit event", () -> event(game, 15) != null);

        File dir = new File(Environment.getExternalStorageDirectory(), "vvsdk");
        String info = read(new File(dir, "cpCheckInfo.txt"));
        String result = read(new File(dir, "cpCheckResult.txt"));
        System.out.println("[test] cpCheckInfo.txt:\n" + info + "[test] cpCheckResult.txt:\n" + result.replace("<br/>", "\n"));
        for (String call : new String[]{"init()", "login()", "pay()", "exit()"}) {
            assertTrue(call, info.contains("调用了" + call));
        }
        assertTrue(result, result.contains("初始化(必接)--->OK") && result.contains("登录(必接)--->OK")
                && result.contains("支付(必接)--->OK") && result.contains("退出(必接)--->OK"));
        assertTrue(result, result.contains("support-v4库:OK") && result.contains("targetSdkVersion"));
    }

    private static String read(File f) throws Exception {
        assertTrue("no " + f, f.exists());
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
