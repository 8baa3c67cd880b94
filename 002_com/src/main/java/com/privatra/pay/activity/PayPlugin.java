package com.privatra.pay.activity;

import android.app.Activity;

import com.privatra.pay.MainApplication;
import com.privatra.pay.bean.OrderBena;
import com.privatra.pay.bean.RequestMsg;
import com.privatra.pay.service.OrderService;
import com.privatra.pay.thread.UINotifyListener;
import com.privatra.pay.utils.PayToast;

/**
 * 支付入口：按交易类型下单，再打开支付页UnifiedPay（结果经onActivityResult的resultCode返回）
 */
public class PayPlugin {

	public static void unifiedH5Pay(final Activity activity, final RequestMsg msg) {
		final String tradeType = msg.getTradeType();
		MainApplication.MINI_PROGRAM_TAG = MainApplication.PAY_MINI_PROGRAM.equalsIgnoreCase(tradeType);
		UINotifyListener<OrderBena> listener = new UINotifyListener<OrderBena>() {
			@Override
			public void onError(final Object error) {
				super.onError(error);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new PayToast().showToast(activity, String.valueOf(error));
					}
				});
			}

			@Override
			public void onSucceed(OrderBena order) {
				if (order == null) {
					return;
				}
				if (MainApplication.MINI_PROGRAM_TAG) {
					UnifiedPay.startActivitys(activity, msg.getTokenId(), tradeType, msg.getAppId(), msg.getMiniProgramId(), 0, null, null);
				} else if (MainApplication.PAY_JD_WAP.equals(tradeType)) {
					// 京东支付以回调地址判断支付页已结束
					UnifiedPay.startActivity(activity, order.getUuId(), msg.getTokenId(), order.getOutTradeNo(), tradeType, order.getSdk_callback_url());
				} else {
					UnifiedPay.startActivity(activity, order.getUuId(), msg.getTokenId(), order.getOutTradeNo(), tradeType, order.getUserAgent());
				}
			}
		};
		if (MainApplication.MINI_PROGRAM_TAG) {
			OrderService.getInstance().SmallProgramPay(msg, activity, tradeType, listener);
		} else if (MainApplication.PAY_JD_WAP.equals(tradeType)) {
			OrderService.getInstance().createJDOrder(msg, activity, tradeType, listener);
		} else if (MainApplication.PAY_QQ_WAP.equals(tradeType) || MainApplication.PAY_QQ_WAP_V2.equals(tradeType)) {
			OrderService.getInstance().qqWapPay(msg, activity, tradeType, listener);
		} else {
			OrderService.getInstance().createNativeOrder(msg, activity, tradeType, listener);
		}
	}
}
