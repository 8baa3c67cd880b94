package com.privatra.pay.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 在工作线程执行任务，在主线程回调结果
 */
public class ThreadHelper {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static <T> void executeWithCallback(final Executable<T> executable, final NotifyListener<T> listener) {
		listener.onPreExecute();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable callback;
				try {
					final T result = executable.execute();
					callback = new Runnable() {
						@Override
						public void run() {
							listener.onSucceed(result);
							listener.onPostExecute();
						}
					};
				} catch (final Exception e) {
					callback = new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
							listener.onPostExecute();
						}
					};
				}
				mainHandler.post(callback);
			}
		}).start();
	}
}
