/*
 * Shows a centered, long-duration toast whose view is inflated from pay_view_toast, with the
 * message placed in its tv_content TextView.
 */
package com.privatra.pay.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privatra.pay.sdk.R;

/**
 * @describe 自定义吐司
 */
public class PayToast {

	private static PayToast mToast;
	private static Handler mHandler = new Handler();
	LayoutInflater mInflater;
	private static Runnable r = new Runnable(){

		@Override
		public void run() {

		}

	};


	/**
	 * Each call inflates a new view and builds a new Toast. The static fields mToast, mHandler and
	 * r are not used by this method.
	 */
	public void showToast(Context context, String backMsg) {
		View view = View.inflate(context, R.layout.pay_view_toast, null);
		TextView backMsgTv = (TextView) view.findViewById(R.id.tv_content);
		backMsgTv.setText(backMsg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

}
