/*
 * Provides a title-less, transparent, modal progress dialog whose layout, style and view ids all
 * come from Resourcemap. It shows an optional message and a stop image. Tapping the stop image
 * calls the caller's HandleBtn. Pressing back sends the whole task to the background instead of
 * closing the dialog.
 */
package com.privatra.pay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatra.pay.lib.Resourcemap;

public class ProgressInfoDialog extends Dialog {
	private ViewGroup mRootView;
	private Activity activity;
	private ImageView pay_stop = null;
	private HandleBtn handleBtn;

	public ProgressInfoDialog(Activity  context, String msg, final HandleBtn handleBtn) {
		super(context, Resourcemap.getStyle_dialog());
		activity = context;
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(Resourcemap.getById_clor());
		mRootView = (ViewGroup) getLayoutInflater().inflate(Resourcemap.getLayout_dialog(), null);
		setContentView(mRootView);
		// This transparent drawable replaces the resource background set a few lines earlier.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		this.handleBtn = handleBtn;


		pay_stop = (ImageView) findViewById(Resourcemap.getById_pay_stop());

		// Without a handler the stop image is hidden. The click listener is still attached and
		// calls the constructor's handleBtn argument.
		if (null == handleBtn) {
			pay_stop.setVisibility(View.GONE);
		}
		pay_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleBtn.handleOkBtn();
			}
		});

		TextView tv_dialog = (TextView) mRootView.findViewById(Resourcemap.getById_tv_dialog());

		// A null msg keeps whatever text the layout defines for the TextView.
		if (null != msg) {
			tv_dialog.setText(msg);
		}
	}

	public interface HandleBtn {
		void handleOkBtn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the dialog stays open. moveTaskToBack(false) acts only
		// when the activity is the root of its task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
