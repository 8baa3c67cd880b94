/*
 * Contract for opening a payment screen from a caller's Activity.
 */
package com.privatra.pay.service;

import android.app.Activity;

public interface Ipay {

	/**
	 * 调起付款页面
	 */
	public void pay(Activity mainAct);

}
