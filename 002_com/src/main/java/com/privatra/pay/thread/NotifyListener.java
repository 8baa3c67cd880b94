package com.privatra.pay.thread;

/**
 * 后台任务的回调：onPreExecute在调用线程，onSucceed/onError/onPostExecute在主线程
 */
public class NotifyListener<T> {

	public void onPreExecute() {
	}

	public void onSucceed(T result) {
	}

	public void onError(Object error) {
	}

	public void onPostExecute() {
	}
}
