/*
 * Base for a unit of work that returns a T and can report integer progress to at most one
 * listener.
 */
package com.privatra.pay.thread;

import org.json.JSONException;

public abstract class Executable<T>{	 
	
	private ProgressChangedListener onProgressChangedListener; // 进度改变监听接口	
	/**
	 * Subclasses do their work here, and a JSONException is passed on to the caller.
	 */
	public abstract T execute() throws JSONException;		 
	/**
	 * 该方法将会被调用者方法调用
	 * 
	 * @param progress
	 *            完成进度
	 */
	public void updateProgress(int progress) {
		// 回调进度监听器的进度更新方法
		if (this.onProgressChangedListener != null) {
			// When no listener is set, progress values are dropped.
			this.onProgressChangedListener.onProgressChanged(progress);
		}
	}

	/**
	 * 设置进度改变监听器
	 */
	public void setOnProgressChangedListener(ProgressChangedListener listener) {
		// Replaces any earlier listener; passing null stops progress reporting.
		this.onProgressChangedListener = listener;
	}
	
	/**
	 * 进度改变监听器
	 */
	public interface ProgressChangedListener {

		/**
		 * 该方法将会被void updateProgress(int)回调
		 * 
		 * @param progress
		 *            完成度
		 */
		void onProgressChanged(int progress);
	}
}
