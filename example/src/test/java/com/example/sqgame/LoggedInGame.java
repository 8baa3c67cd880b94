package com.example.sqgame;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/**
 * 账号业务测试的共同开头：后台替身（记下它答过的请求）与其中的账号（绑了手机号，登录后没有绑定手机的提示），
 * 启动游戏、玩家允许权限、初始化后在 SDK 的登录界面登录。
 */
public abstract class LoggedInGame {

    protected static final String PASSWORD = "abc123456";

    protected BackendServer backend;
    protected GameActivity game;

    @Before
    public void startBackend() throws Exception {
        GameHarness.watchRequests();
        backend = GameHarness.startBackend();
    }

    @After
    public void stopBackend() {
        GameHarness.stopBackend(backend);
    }

    /** 后台已有的账号（密码 PASSWORD），绑了该手机号 */
    protected void account(String name, String phone) {
        GameHarness.seedAccount(backend, name, PASSWORD, phone);
    }

    protected void startAndLogin(String name) {
        game = GameHarness.startInitialized();
        GameHarness.login(game, name, PASSWORD);
    }
}
