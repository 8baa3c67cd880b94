/*
 * Shows a login form whose account and password inputs mirror the shared login params in
 * SdkGlobals.ConfigState.secondaryChannel. The two text watchers copy user edits into those
 * params, and restoreCachedAccount copies the params back into the inputs while the watchers are
 * detached. An event receiver registered during construction handles events 1000, 1002, 1003 and
 * 1005. Once ConfigState reports a login, every handler returns at once; otherwise it updates the
 * params or the inputs. The arrow button publishes event 1004, and avatar URLs come from
 * ConfigState.channelParams, keyed by account.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.open.SQPlatform;

public class PlatformAccountLoginView extends LinearLayout implements View.OnClickListener {
	private EditText accountInput;
	private EditText passwordInput;
	private ImageView accountArrow;
	private ImageView clearButton;
	private ImageView avatarView;

	/**
	 * listens password change and caches what the user types.
	 * a password restored from the account list is already md5-ed,
	 * so the first change clears it instead of caching it.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		// Set just before the watcher clears the field itself, so the onTextChanged call that
		// setText("") triggers is skipped and the clearing is not cached as the password.
		private boolean skipNextChange = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Consumes the single change caused by the clearing below and resets, so the next real
			// keystroke is cached.
			if (skipNextChange) {
				skipNextChange = false;
				return;
			}

			// if password was md5-ed,
			// that is passed by account caching list,
			// clear it and ignore the change caused by clearing
			if (SdkGlobals.ConfigState.secondaryChannel.isPwdAlreadyMd5()) {
				// Must be set before setText, because setText re-enters this method synchronously.
				// The md5 flag is dropped first so later edits take the else branch. Example:
				// typing "a" over "********" only empties the field and loses that keystroke;
				// typing "b" next caches "b".
				skipNextChange = true;
				SdkGlobals.ConfigState.secondaryChannel.setPwdAlreadyMd5(false);
				// clear text
				passwordInput.setText("");
			} else {
				// Each edit overwrites the cached password with the whole current text, so typing
				// "ab" stores "a" and then "ab".
				SdkGlobals.ConfigState.secondaryChannel.setPassword(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Keeps the password paired with the account: any account change empties the password field,
	 * which in turn runs passwordWatcher. afterTextChanged then stores the new account and
	 * refreshes the avatar.
	 */
	private TextWatcher accountWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// clear what you previous input
			passwordInput.setText("");
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// shows clear button
			clearButton.setVisibility(s.length() > 0 && accountInput.hasFocus() ? VISIBLE : GONE);

			String nowAccount = s.toString();
			SdkGlobals.ConfigState.secondaryChannel.setAccount(nowAccount);
			loadAvatar(nowAccount);
		}
	};

	private View lineSplit;
	public View getLineSplit () { return this.lineSplit; }

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1000)
		void onAccountListWindowDismiss() {
			if (SdkGlobals.ConfigState.isLoggedIn()) {
				return;
			}

			// Restores the divider's input colour and deselects the arrow that onClick selected.
			lineSplit.setBackgroundColor(ResourceUtil.getColor3(ActivityTracker.getApplication(),
					"ml_line_loginUi_input"));
			accountArrow.setSelected(false);
		}

		@Subscribe(event = 1002)
		void onAccountSelected(AccountInfo accountInfo) {
            if (SdkGlobals.ConfigState.isLoggedIn()) {
                return;
            }

			// The chosen account is written into the shared params first, because
			// restoreCachedAccount fills the inputs from there; a hashed password then appears as
			// eight asterisks.
			SdkGlobals.ConfigState.secondaryChannel.setAccount(accountInfo.getAccount());
			SdkGlobals.ConfigState.secondaryChannel.setPassword(accountInfo.getPassword());
			SdkGlobals.ConfigState.secondaryChannel.setPwdAlreadyMd5(accountInfo.isPasswordMd5());
			restoreCachedAccount();
		}

		@Subscribe(event = 1003)
		void onAccountDeleted(AccountInfo deletedAccountInfo) {
            if (SdkGlobals.ConfigState.isLoggedIn()) {
                return;
            }

			// A null AccountInfo or account throws inside the try; the exception is printed and
			// the inputs stay as they were.
			try {
				String deletedAccount = deletedAccountInfo.getAccount();
				String inputedAccount = accountInput.getText().toString();

				// 刪除成功時，亦需要清除由dropdown中選取後保存起的密碼
				if (deletedAccount.equals(inputedAccount)) {
					// Clearing the account also runs accountWatcher, which stores the empty
					// account in the params.
					accountInput.setText("");
					passwordInput.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Subscribe(event = 1005)
		public void onHistoryAccountSelected(AccountInfo accountInfo) {
            if (SdkGlobals.ConfigState.isLoggedIn()) {
                return;
            }

			Logger.error("选择了历史列表账号: " + accountInfo.toString());
			// Unlike event 1002, this handler only updates the params and calls no
			// restoreCachedAccount, so the inputs are not refreshed here.
			SdkGlobals.ConfigState.secondaryChannel.setAccount(accountInfo.getAccount());
			SdkGlobals.ConfigState.secondaryChannel.setPassword(accountInfo.getPassword());
			SdkGlobals.ConfigState.secondaryChannel.setPwdAlreadyMd5(accountInfo.isPasswordMd5());

			// An avatar URL is cached only for an account that has none yet and only if
			// Validator.isHttpUrl accepts it, so the first valid URL is kept over later ones.
			if (!SdkGlobals.ConfigState.channelParams.containsKey(accountInfo.getAccount())
					&& Validator.isHttpUrl(accountInfo.getAvatar())) {
				SdkGlobals.ConfigState.channelParams.put(accountInfo.getAccount(), accountInfo.getAvatar());
			}
		}
	};

	public PlatformAccountLoginView(Context context) {
		this(context, null);
	}

	public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		// In the layout editor nothing is inflated and no receiver is registered, so every child
		// field stays null.
		if (isInEditMode()) {
			return;
		}

		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_platform_login"), this);
		initViews();
	}

	private void initViews() {
		// restoreCachedAccount runs last because it needs the views found below and is the first
		// place either watcher gets attached.
		SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);

		accountInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_account"));
		passwordInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_password"));
		accountArrow = (ImageView) findViewById(ResourceUtil.getIdResource("iv_accountListArrow"));
		avatarView = (ImageView) findViewById(ResourceUtil.getIdResource("iv_avatar"));
		clearButton = (ImageView) findViewById(ResourceUtil.getIdResource("iv_clearInput"));
		lineSplit = findViewById(ResourceUtil.getIdResource("v_line_split"));

		clearButton.setOnClickListener(this);
		accountArrow.setOnClickListener(this);

		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus with text present shows the clear button and puts the cursor at
				// the end; losing focus or an empty field hides the button.
				if (hasFocus && !TextUtils.isEmpty(accountInput.getText().toString())) {
					clearButton.setVisibility(VISIBLE);
					// 启动编辑状态时，移动输入光标至末端
					accountInput.setSelection(accountInput.getText().length());
				} else {
					clearButton.setVisibility(GONE);
				}
			}
		});
		restoreCachedAccount();
	}

	private void loadAvatar(String account) {
		// if an avatar URL is cached for this account, load it
		if (SdkGlobals.ConfigState.channelParams.containsKey(account)) {
			avatarView.setVisibility(VISIBLE);
			ImageLoader.instance().loadCircle(SdkGlobals.ConfigState.channelParams.get(account),
					avatarView, ResourceUtil.getDrawableId("ml_ic_default_avatar"));
		} else {
			// hide the avatar
			avatarView.setVisibility(GONE);
		}
	}

	/**
	 * restore the cached account and password into the inputs.
	 * the text watchers are detached meanwhile,
	 * so these changes are not handled as user input.
	 */
	private void restoreCachedAccount() {
		DebugLog.logDebug("cache:" + SdkGlobals.ConfigState.secondaryChannel.toString());

		// ignore callback at this moment
		accountInput.removeTextChangedListener(accountWatcher);
		passwordInput.removeTextChangedListener(passwordWatcher);

		// if no account cached then skip the following step.
		if (TextUtils.isEmpty(SdkGlobals.ConfigState.secondaryChannel.getAccount())) {
			// hide avatar
			avatarView.setVisibility(GONE);
		} else {
			accountInput.setText(SdkGlobals.ConfigState.secondaryChannel.getAccount());
			// A hashed password is never shown as text: the field gets eight asterisks, which
			// passwordWatcher clears on the first edit.
			passwordInput.setText(SdkGlobals.ConfigState.secondaryChannel.isPwdAlreadyMd5() ?
					"********" : SdkGlobals.ConfigState.secondaryChannel.getPassword());
			loadAvatar(SdkGlobals.ConfigState.secondaryChannel.getAccount());
		}

		// listen to them again
		accountInput.addTextChangedListener(accountWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Detaches both watchers so that the framework restoring saved EditText text does not
		// rewrite the shared params.
		accountInput.removeTextChangedListener(accountWatcher);
		passwordInput.removeTextChangedListener(passwordWatcher);
		super.onRestoreInstanceState(state);
		Logger.warn("sssd  onRestoreInstanceState");
	}

	@Nullable
	@Override
	protected Parcelable onSaveInstanceState() {
		Logger.warn("sssd onSaveInstanceState");
		return super.onSaveInstanceState();
	}

	/**
	 * Returns the shared params object itself, so edits made in this view show through it.
	 */
	public LoginParams getParamLogin() {
		return SdkGlobals.ConfigState.secondaryChannel;
	}

	@Override
	public void onClick(View v) {
		if (v == accountArrow) {
			// Marks the arrow selected and publishes event 1004; event 1000 clears the selection
			// again.
			accountArrow.setSelected(true);
			EventPublisher.instance().publish(1004);
		} else if (v == clearButton) {
			// Emptying the account also empties the password and the stored account through
			// accountWatcher.
			accountInput.setText("");
		}
	}
}
