/*
 * Entry activity that closes at once and forwards the returning intent according to the static
 * pendingPayType set before payment, then clears that type.
 */
package com.talvinix.vvsdk.pay;

import android.content.Intent;
import android.os.Bundle;

import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.activity.BaseActivity;
import com.talvinix.vvsdk.util.DebugLog;
import com.privatra.pay.MainApplication;
import com.privatra.pay.activity.UnifiedPay;

/**
 * 微信回调入口，按待处理的支付类型转发结果
 */
public class WXEntryActivity extends BaseActivity {
	public static PayType pendingPayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish only marks the activity to close; the rest of onCreate still runs.
		finish(); // 最先结束掉
		DebugLog.logDebug("WXEntryActivity intent:" + getIntent().toString());
		ActivityTracker.logTaskInfo();

		if(pendingPayType == PayType.TYPE_SWIFTPASS_XCX){
			if(MainApplication.MINI_PROGRAM_TAG){
				UnifiedPay.sendTag(this);
			}
		}else if(pendingPayType == PayType.TYPE_BRAMELIO_XCX){
			try{
				// The incoming intent, extras included, is retargeted to the plugin's payment
				// result page.
				Intent intent = getIntent();
				// 启动支付结果的page
				intent.setClass(this, MiniProgramPayActivity.class);
				startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Cleared on every pass, so a later entry with no new payment does nothing.
		pendingPayType = null;
	}
}
