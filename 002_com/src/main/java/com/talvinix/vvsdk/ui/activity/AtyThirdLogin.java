package com.talvinix.vvsdk.ui.activity;

/**
 * 第三方/托管登录拉起时所在的界面; PullLoginManager 拉起托管账号前会关闭它
 */
public class AtyThirdLogin extends AtyBaseWithNoFlow {
}
