package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.tormevex.sdk.open.SQPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;

/**
 * A9 权限：SDK 申请权限；玩家拒绝时 SDK 请他去设置里授权；无论结果是允许还是拒绝，SDK 都接着初始化
 * （游戏收到事件 1）。游戏之后调用 requestSDKPermission 会再申请一次，结果同样重新初始化。
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String[] SDK_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void deniedOrGrantedThePermissionResultReRunsInit() {
        GameActivity game = GameHarness.startGame();
        ShadowActivity.PermissionsRequest first = deny(game, null);
        Dialog rationale = tipDialog("应用需要一些必要权限,否则可能无法进行正常的游戏,是否去打开设置进行授权?");
        click(view(rationale, "btn_cancel")); // 拒绝
        waitFor("init after the player refused", () -> inits(game) == 1);

        SQPlatform.defaultSdk().requestSDKPermission(game);
        deny(game, first);
        click(view(tipDialog("应用需要一些必要权限,否则可能无法进行正常的游戏,是否去打开设置进行授权?"), "btn_confirm")); // 去授权
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", game.getPackageName(), null), settings.getData());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SDK_PERMISSIONS); // 玩家在设置里打开权限
        click(view(tipDialog("您的授权结果?"), "btn_confirm")); // 已授权
        waitFor("init again after the player granted in the settings", () -> inits(game) == 2);
        assertEquals(GameActivity.APP_ID, game.events.get(1)[1]);
    }

    /** 玩家在系统权限对话框里拒绝 SDK 申请的全部权限 */
    private static ShadowActivity.PermissionsRequest deny(GameActivity game, ShadowActivity.PermissionsRequest previous) {
        waitFor("permission request", () -> shadowOf(game).getLastRequestedPermission() != null
                && shadowOf(game).getLastRequestedPermission() != previous);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(SDK_PERMISSIONS, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        GameHarness.permissionsResult(game, request, denied);
        return request;
    }

    /** SDK 显示中的、内容为 text 的提示对话框 */
    private static Dialog tipDialog(String text) {
        final Dialog[] found = new Dialog[1];
        waitFor("dialog " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.isShowing() ? d.findViewById(d.getContext().getResources()
                        .getIdentifier("tv_tipContent", "id", d.getContext().getPackageName())) : null;
                if (content != null && text.contentEquals(content.getText())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static long inits(GameActivity game) {
        synchronized (game.events) {
            return game.events.stream().filter(e -> (Integer) e[0] == 1).count();
        }
    }
}
