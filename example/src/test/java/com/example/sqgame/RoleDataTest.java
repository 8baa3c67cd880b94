package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvinix.vvsdk.open.SDKParamKey;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.tormevex.sdk.open.SQPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * A4 角色数据：submitRoleData / onRoleEnter / onRoleLevelUp / onRoleExit 发 Api/SyncData.do，后台记下角色
 * （actionType 1 创建或进入、2 升级、3 退出；本机没创建过的角色按进入上报）；没有角色 id 时 SDK 提示且不发送；
 * 别的账号的角色不上报。
 */
@RunWith(RobolectricTestRunner.class)
public class RoleDataTest extends LoggedInGame {

    @Test
    public void roleDataReachesTheServer() {
        account("player07", "13800000007");
        account("player08", "13800000008");
        startAndLogin("player07");

        game.createRole();
        assertEquals("1", sync(1).get("actionType"));
        game.enterGame(1, 100);
        assertEquals("1", sync(2).get("actionType"));
        game.levelUp(2, 150);
        assertEquals("2", sync(3).get("actionType"));
        SQPlatform.defaultSdk().onRoleExit(game, game.role(2, 160));
        assertEquals("3", sync(4).get("actionType"));
        assertEquals("{s1_r1001={gameCoin=160, online=0, roleLevel=2, roleName=剑客, zoneName=一区}}", roles("player07"));

        SDKParams other = role("r2002", "刀客");
        SQPlatform.defaultSdk().onRoleLevelUp(game, other);
        assertEquals("a role not created here is reported as entering", "1", sync(5).get("actionType"));
        assertTrue(roles("player07").contains("s1_r2002={gameCoin=0, online=1, roleLevel=1, roleName=刀客"));

        SQPlatform.defaultSdk().submitRoleData(game, role("", "无名"));
        toast("submitRoleData: roleId不能为空!");

        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        game.events.clear();
        GameHarness.idle(600); // 玩家过一会儿才再点登录（ClickGuard 500 ms 内的登录被忽略）
        GameHarness.login(game, "player08", PASSWORD);
        game.enterGame(3, 10);
        SQPlatform.defaultSdk().onRoleEnter(game, role("r3003", "枪客"));
        assertEquals("only player08's own role is reported", "r3003", sync(6).get("roleId"));
        GameHarness.idle(1000);
        assertEquals(6, requests("Api/SyncData.do").size());
        assertEquals("{s1_r3003={gameCoin=0, online=1, roleLevel=1, roleName=枪客, zoneName=一区}}", roles("player08"));
    }

    /** 替身收到的第 n 个 SyncData.do 请求 */
    private static Map<String, String> sync(int n) {
        waitFor("SyncData.do #" + n, () -> requests("Api/SyncData.do").size() >= n);
        List<Map<String, String>> all = requests("Api/SyncData.do");
        assertEquals("answered", "1", all.get(n - 1).get("state"));
        return all.get(n - 1);
    }

    private static SDKParams role(String roleId, String roleName) {
        UserExtraData role = new UserExtraData();
        role.setDataType(1);
        role.setRoleID(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel("1");
        role.setServerID("s1");
        role.setServerName("一区");
        return new SDKParams(SDKParamKey.EXTRA_INFO, role);
    }

    private String roles(String account) {
        return backend.account(account).get("roles");
    }
}
