/*
 * Static helpers that build android.app.AlertDialog instances through AlertDialog.Builder. The
 * helpers cover list dialogs that launch intents, message dialogs with one or two buttons, and
 * dialogs with a custom view. The class also keeps a single shared ProgressDialog for loading
 * messages, which showLoading creates or reuses and dismissLoading releases. Two reflection
 * helpers write the private mShowing flag of a dialog's superclass. The resize methods set a
 * dialog window's width to a fraction of the screen width.
 */
package com.privatra.pay.utils;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class DialogHelper {

	/**
	 * 创建列表对话框，点击条目时启动对应的Intent
	 * @param title 提示标题
	 * @param mContext 上下文对象
	 * @param dialogItem 列表条目
	 * @return
	 */
	public static Builder createListDialog(String title, final Context mContext, final List<DialogItem> dialogItem) {
		// The labels are copied in the list's iteration order, so the index `which` passed to
		// onClick is also a valid index into dialogItem.
		CharSequence[] items = new CharSequence[dialogItem.size()];
		int i = 0;
		Iterator<DialogItem> iterator = dialogItem.iterator();
		while (iterator.hasNext()) {
			items[i] = iterator.next().getName();
			i++;
		}
		return new Builder(mContext).setTitle(title).setItems(items, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A requestCode of 0 means a plain startActivity on the dialog's context. Any
				// other value starts the item's intent for a result through the item's own
				// activity, so that item must carry a non-null activity, as the four-argument
				// constructor sets.
				if (dialogItem.get(which).getRequestCode() != 0) {
					dialogItem.get(which).activity.startActivityForResult(dialogItem.get(which).link,
							dialogItem.get(which).getRequestCode());
				} else {
					mContext.startActivity(dialogItem.get(which).link);
				}
			}
		});
	}

	/**
	 * One entry of createListDialog: name is the shown label, link is the intent to start, and
	 * requestCode defaults to 0, which selects startActivity instead of startActivityForResult.
	 */
	public static class DialogItem {
		public String name;
		public Intent link;
		public int requestCode = 0;
		public Activity activity;

		public DialogItem() {
		}

		public DialogItem(String name, Intent link) {
			super();
			this.name = name;
			this.link = link;
		}

		public DialogItem(String name, Intent link, int requestCode,
				Activity activity) {
			super();
			this.name = name;
			this.link = link;
			this.requestCode = requestCode;
			this.activity = activity;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Intent getLink() {
			return link;
		}

		public void setLink(Intent link) {
			this.link = link;
		}
	}


	/**
	 * 弹出对话框
	 * @param msg
	 * @param context
	 * @return
	 */
	public static Dialog showDialog(String msg, String msg1, int msg2,Context context) {
		final Builder builder = new Builder(context);
		// The positive button's only action is to dismiss the dialog, so this overload is purely
		// informational.
		return builder.setTitle(msg).setMessage(msg1).setPositiveButton(msg2, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}


	/**
	 * 弹出对话框
	 * @param msg
	 * @param context
	 * @return
	 */
	public static Dialog showDialog(String msg, String msg1,int btn,int btn1,Context context, OnClickListener onClickListener) {
		final Builder builder = new Builder(context);
		// The negative button always just dismisses, while the positive button runs the caller's
		// listener.
		Dialog dialog = builder.setTitle(msg).setMessage(msg1).setNegativeButton(btn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(btn1,onClickListener).create();
		return dialog;
	}

	/**
	 * 弹出对话框
	 * @param msg
	 * @param context
	 * @return
	 */
	public static Dialog showDialog(String msg, String msg1, int btn1,Context context,OnClickListener onClickListener) {
		final Builder builder = new Builder(context);
		Dialog dialog = builder.setTitle(msg).setMessage(msg1).setPositiveButton(btn1, onClickListener).create();
		return dialog;
	}

	/** 创建一个dialog */
	public static Dialog showDialog(String msg,String msg1, String btn, String btn1,Context context, OnClickListener onClickListener, int okonclickListener) {
		// Delegates to the seven-argument overload, passing onClickListener as the positive-button
		// action and a dismiss-only listener for the negative button.
		return showDialog(msg, msg1, btn, btn1, context,onClickListener ,new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 创建一个dialog
	 * @param msg 提示标题
	 * @param view 填充布局
	 * @param context 上下文对象
	 * @return
	 */
	public static Dialog showDialog(String msg,View view,  Context context) {
		// Shows only a title and the caller's view, with no buttons added.
		return new Builder(context).setTitle(msg).setView(view).create();
	}

	/** 创建一个dialog */
	public static Dialog showDialog(String msg,String msg1, String btn,String btn1, Context context, OnClickListener okonclickListener, OnClickListener cancelonclickListener) {
		final Builder builder = new Builder(context);
		// Both buttons use listeners supplied by the caller: btn1 is positive and runs
		// okonclickListener, and btn is negative and runs cancelonclickListener.
		return builder.setTitle(msg).setMessage(msg1).setNegativeButton(btn, cancelonclickListener).setPositiveButton(btn1, okonclickListener)
				.create();
	}


	/**
	 * 自定义视图dialog
	 * @param msg 提示标题
	 * @param view 填充布局
	 * @param context 上下文对象
	 * @param confirmListener 点击确定事件监听
	 * @return
	 */
	public static Dialog showDialog(String msg,View view,int btn,int btn1,Context context,  OnClickListener confirmListener) {
		// The cancel button dismisses the dialog and then calls distoryDialog, which sets mShowing
		// back to true after a keepDialog call may have cleared it. The confirm button runs the
		// caller's listener.
		return new Builder(context).setTitle(msg).setView(view).setNegativeButton(btn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				distoryDialog(dialog);
			}
		}).setPositiveButton(btn1, confirmListener).create();
	}

	/**
	 * 设置是否自动关闭
	 * @param dialog1
	 */
	public static void keepDialog(DialogInterface dialog1) {
		// A null dialog returns silently. Any reflection failure is printed and swallowed.
		try{
			if(dialog1 == null){
				return;
			}
			// The field is looked up only on the direct superclass of the runtime class. This
			// matches an AlertDialog, whose superclass is Dialog; for a deeper subclass the lookup
			// throws NoSuchFieldException, which the catch below absorbs.
			Field field = dialog1.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			field.set(dialog1, false);
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * 销毁Dialog
	 * @param dialog1
	 */
	public static void distoryDialog(DialogInterface dialog1) {

		// This mirrors keepDialog but writes true into mShowing, with the same null check and the
		// same swallowed exceptions.
		try{
			if(dialog1 == null){
				return;
			}
			Field field = dialog1.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			field.set(dialog1, true);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The single loading dialog shared by all callers. It is bound to the context that created it
	 * until dismissLoading clears it.
	 */
	private static ProgressDialog loadingDialog = null;

	/**
	 * 显示加载对话框
	 * @param msg 提示
	 * @param context 上下文对象
	 */
	public static void showLoading(String msg, Context context){
		// The dialog is created only when none exists. A later call with another context reuses
		// the existing dialog and only replaces its message.
		if(loadingDialog == null){
			loadingDialog = new ProgressDialog(context);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	/**
	 * 取消对话框
	 */
	public static void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			// Clearing the reference makes the next showLoading build a fresh dialog with that
			// call's context.
			loadingDialog = null;
		}
	}


	/**
	 * 设置dialog显示大小.
	 *
	 * @param act
	 * @param dialog2
	 */
	public static void resize(Activity act,
							  Dialog dialog2) {
		Display d = act.getWindowManager().getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is 85% of the display width, truncated to an int: a 1080 px wide display gives
		// 918 px. The height wraps the content.
		lp.width = (int) (width * .85);
		window.setAttributes(lp);
	}

	public static void resizes(Activity act,
							  Dialog dialog2) {
		Display d = act.getWindowManager().getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// This is the same as resize but uses 80%: a 1080 px display gives 864 px.
		lp.width = (int) (width * .80);
		window.setAttributes(lp);
	}

	/**
	 * 设置dialog显示大小.
	 *
	 * @param context
	 * @param dialog2
	 */
	public static void resize(Context context,
							  Dialog dialog2) {
		// The display is obtained from the WINDOW_SERVICE system service, so any Context works
		// here, not only an Activity. The 85% width rule is unchanged.
		Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (width * .85);
		window.setAttributes(lp);
	}

	public static void resizeNew(Activity act,
							  Dialog dialog2) {
		Display d = act.getWindowManager().getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is the pixel value that DisplayUtil.dip2Px returns for 130 on this activity,
		// and the height wraps the content.
		lp.width = DisplayUtil.dip2Px(act, 130);
	}
}
