package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

/**
 * F9 模拟器标记：设备上有夜神模拟器的目录时 SDK 判定为模拟器，一键注册带 deviceModel=2，
 * 后台（未开放模拟器注册）拒绝（105），SDK 提示“模拟器不允许注册”。
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorFlagTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void registerFromAnEmulatorIsRefused() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.bignox.app.store.hd/files").mkdirs());
        backend = GameHarness.startBackend();
        GameActivity game = GameHarness.startInitialized();

        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        click(view(screen, "tv_oneKeyRegister"));
        type(view(screen, "edit_password"), "abc123456");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_register"));
        String tip = DeviceDataTest.refusal();
        System.out.println("[test] 模拟器上一键注册：" + tip);
        assertEquals("模拟器不允许注册", tip);
    }
}
