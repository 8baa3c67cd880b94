/*
 * Resizes an activity's content view to the visible window height when the soft keyboard takes
 * more than a quarter of the screen. attach puts a global layout listener on the first child of
 * android.R.id.content. Each layout pass compares the visible height with the root height and
 * rewrites that child's layout height.
 */
package com.talvinix.vvsdk.i.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvinix.vvsdk.util.Logger;

public class KeyboardResizeHelper {
	private View contentView;
	private int lastVisibleHeight;
	private FrameLayout.LayoutParams contentLayoutParams;
	private boolean isFullScreen;

	public static void attach(Activity activity) {
		// The listener holds the new helper, so no reference needs keeping; call this after
		// setContentView, because an empty content frame makes getChildAt(0) null.
		new KeyboardResizeHelper(activity);
	}

	private KeyboardResizeHelper(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adjustContentHeight();
			}
		});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		isFullScreen = hasFullScreenFlag(activity);
		Logger.info("isFullScreen:" + isFullScreen);
	}

	private void adjustContentHeight() {
		int visibleHeight = getVisibleHeight();
		// lastVisibleHeight starts at 0, so the first pass with a non-zero visible height applies
		// a height.
		if (visibleHeight != lastVisibleHeight) {
			int rootViewHeight = contentView.getRootView().getHeight();
			int heightDiff = rootViewHeight - visibleHeight;
			// Example: a root of 1920 and a visible height of 1000 give a difference of 920, which
			// is above 480, so the height becomes 1000; a visible height of 1800 gives 120 and
			// restores 1920.
			if (heightDiff > (rootViewHeight / 4)) {
				// 可见区域比根布局少四分之一以上，视为软键盘弹出，使用可见高度
				contentLayoutParams.height = rootViewHeight - heightDiff;
			} else {
				// 否则恢复为根布局高度
				contentLayoutParams.height = rootViewHeight;
			}
			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	private int getVisibleHeight() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		if (isFullScreen) {
			// With the full-screen flag only the bottom edge is used, and the frame's top offset
			// is ignored.
			return rect.bottom;
		}
		return rect.bottom - rect.top;
	}

	public boolean hasFullScreenFlag(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
				== WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}
}
