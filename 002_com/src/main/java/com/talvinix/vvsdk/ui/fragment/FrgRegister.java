/*
 * Runs phone-number registration: the user enters a phone number, requests a verification code,
 * sets a password, accepts the protocol and submits. sendVerifyCode and submitRegister each
 * validate the form and pass a model object to SendCodePresenter or RegisterPresenter, which
 * answer through the onSendCode and onRegister callbacks. When ChannelChecks.isTwsdk() holds, an
 * area-code spinner is shown and filled from AppConfig.getAreaCodes(), and both requests need a
 * selected area code. The CountdownButton links the send button to the phone field; it starts on
 * send, resets on send failure and is cancelled when the view is destroyed.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.ResultCallbacks;
import com.talvinix.vvsdk.h.model.AddressInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.mvp.presenter.RegisterPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;
import com.talvinix.vvsdk.ui.widget.CountdownButton;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback for both presenters, which get this instance in their field initializers.
 */
public class FrgRegister extends FrgBase implements View.OnClickListener, ResultCallbacks.ResultMessageCallback, LogoutCallbacks.LogoutMessageCallback {

	/**
	 * Set once a submit passes validation and cleared in both register callbacks, so only one
	 * request runs at a time.
	 */
	private boolean registering = false;
	private EditText accountEdit;
	private EditText passwordEdit;
	private TextView clauseText;
	private View protocolArea;
	private CheckBox protocolCheck;
	private ImageView showPasswordButton;
	private TextView privacyText;
	private View backArea;
	private TextView titleText;

	private PhoneAreaCodeAdapter areaAdapter;
	/**
	 * Set by the spinner, null until an item is selected or when nothing is, and cleared in
	 * onDestroyView; without Twsdk it stays null.
	 */
	private String selectedAreaCode = null;

	private Button sendCodeBtn, registerBtn;
	private EditText verifyCodeEdit;
	private CountdownButton<Button> countdown = new CountdownButton<Button>();

	private RegisterPresenter registerPresenter = new RegisterPresenter(this);
	private SendCodePresenter sendCodePresenter=new SendCodePresenter(this);

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The layout is looked up by its full "R.layout" name, unlike the other fragments here.
		View root = inflater.inflate(ResourceUtil.getResIdFromFullName("R.layout.ml_fragment_register"), null);
		bindViews(root);
		// Reset after binding so a new view does not start in the counting state.
		countdown.reset();
		return root;
	}

	private void bindViews(View root) {
		accountEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
		verifyCodeEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
		passwordEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_password"));
		showPasswordButton = (ImageView) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.iv_showOrHidePassword"));
		registerBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_register"));
		sendCodeBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));
		protocolArea = root.findViewById(ResourceUtil.getIdResource("lyt_userProtocol"));
		clauseText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_clause"));
		privacyText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
		protocolCheck = (CheckBox) root.findViewById(ResourceUtil.getIdResource("cbox_protocol"));
		privacyText.setOnClickListener(this);
		clauseText.setOnClickListener(this);
		View areaNum = root.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
		// Only the Twsdk channel shows the area-code row and loads codes.
		if (ChannelChecks.isTwsdk()) {
			areaNum.setVisibility(View.VISIBLE);

			Spinner spinner = (Spinner) root.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
			areaAdapter = new PhoneAreaCodeAdapter(activity);
			spinner.setAdapter(areaAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The adapter item is cast to String; that value becomes the area code sent
					// with both requests.
					selectedAreaCode = (String) areaAdapter.getItem(position);
					Logger.warn("onItemSelected:"+selectedAreaCode);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					selectedAreaCode = null;
					Logger.warn("onNothingSelected:"+selectedAreaCode);
				}
			});
			// The list is delivered on the main thread before replaceItems changes the adapter;
			// ApiSubscriber starts the subscription.
			AppConfig.getAreaCodes()
					.observeOn(Schedulers.mainThread())
					.doOnNext(new Consumer<List<String>>() {
						@Override
						public void accept(List<String> list) {
							areaAdapter.replaceItems(list, true);
						}
					})
					.subscribe(new ApiSubscriber());
		} else {
			// With the row hidden, selectedAreaCode stays null and null is passed on as the zip
			// code at submit.
			areaNum.setVisibility(View.GONE);
		}

		showPasswordButton.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		// The countdown is tied to both the send button and the phone field.
		countdown.bind(sendCodeBtn, accountEdit);
		backArea = root.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
		titleText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_title"));
		titleText.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_phoneAccountRegister")));
		backArea.setOnClickListener(this);
		// Before the first onDestroyView the password starts hidden; afterwards the saved
		// visibility is restored.
		if (null == savedPasswordVisible) {
			hidePassword();
		} else if (savedPasswordVisible) {
			showPassword();
		} else {
			hidePassword();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == showPasswordButton) {
			togglePassword();
		} else if (v == registerBtn) {
			submitRegister();
		} else if (v == sendCodeBtn) {
			sendVerifyCode();
		} else if (v == clauseText) {
			AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());
		} else if (v == privacyText) {
			AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());
		} else if (v == backArea) {
			activity.onBackPressed();
		}

	}

	private void sendVerifyCode() {
		if(ClickGuard.isFastClick()){
			return;
		}
		// The area-code check comes first, so a Twsdk user without a selection gets that message
		// even with an empty phone field.
		if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(selectedAreaCode)) {
			ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
			return;
		}
		// Any old code is cleared before a new one is requested.
		verifyCodeEdit.setText("");
		String phone = accountEdit.getText().toString().trim();
		if (Validator.isBlank(phone)) {
			ToastUtil.showShort(ResourceUtil.getString3("ml_phone_can_not_be_empty"));
			return;
		}
		// An invalid phone number returns here with no message from this method.
		if(!Validator.isPhoneNumber(phone)){
			return;
		}
		OrderInfo orderInfo = new OrderInfo();
		// Status 1 with the phone number as order number; the area code goes in the remark only
		// for Twsdk.
		orderInfo.setStatus(1);
		orderInfo.setOrderNo(phone);
		if (ChannelChecks.isTwsdk()) {
			orderInfo.setRemark(selectedAreaCode);
		}
		sendCodePresenter.sendCode(orderInfo);
		// The countdown starts right after the request, without waiting for an answer;
		// onSendCodeError resets it.
		countdown.tick();
	}

	/**
	 * Checks in order: fast click, protocol box, area code, blank fields, phone format, password
	 * format, then a request already running.
	 */
	private void submitRegister() {
		if(ClickGuard.isFastClick()){
			return;
		}
		if (!protocolCheck.isChecked()) {
			ToastUtil.showLong(ResourceUtil.getString3("ml_protocol_agree_tip"));
			return;
		}
		if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(selectedAreaCode)) {
			ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
			return;
		}
		String phone = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		// One message covers any blank phone, password or code; the password is not trimmed, the
		// other two are.
		if (Validator.isBlank(phone) || Validator.isBlank(password) || Validator.isBlank(verifyCode)) {
			ToastUtil.showShort(ResourceUtil.getString3("ml_phone_pwd_verifyCode_can_not_be_empty"));
			return;
		}
		if (!Validator.isPhoneNumber(phone)) {
			return;
		}
		if (!Validator.isAlnumLength6To20(password)) {
			ToastUtil.showShort(ResourceUtil.getString3("ml_set_password_format_desc"));
			return;
		}
		// Checked after validation, so bad input still gets its own message while a request runs.
		if (registering) {
			ToastUtil.showShort("注册中,请稍候!");
			return;
		}
		registering = true;
		// Field mapping: city is the password, province the phone, zip code the area code, street
		// the channel tag, district the code.
		AddressInfo info = new AddressInfo();
		info.setCity(password);
		info.setProvince(phone);
		info.setZipCode(selectedAreaCode);
		// The channel tag is "Tw" for Twsdk and "mobile" otherwise.
		info.setStreet(ChannelChecks.isTwsdk()?"Tw":"mobile");
		info.setDistrict(verifyCode);
		registerPresenter.register(info);
	}

	/**
	 * Null until the first view is destroyed, then the visibility saved in onDestroyView.
	 */
	private Boolean savedPasswordVisible = null;

	private void togglePassword() {
		if (showPasswordButton.isSelected()) {
			hidePassword();
		} else {
			showPassword();
		}
	}

	private void showPassword() {
		showPasswordButton.setSelected(true);
		passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		// Moves the cursor to the end of the text after the transformation is swapped.
		passwordEdit.setSelection(passwordEdit.getText().length());
	}

	private void hidePassword() {
		showPasswordButton.setSelected(false);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEdit.setSelection(passwordEdit.getText().length());
	}

	@Override
	public void onRegisterError(int code, String message) {
		// Cleared first so the user can submit again.
		registering = false;
		// Code 105 gets a bottom popup with a contact action; every other code shows the server
		// message as a toast.
		if (code == 105) {
			SimulatorDisabledPopupWindow window = new SimulatorDisabledPopupWindow();
			window.setContent(ResourceUtil.getString3("ml_simulator_disable_register"));
			window.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
				@Override
				public void onContactClick(SimulatorDisabledPopupWindow window) {
					// The contact URL is built by AppConfig.buildSignedUrl from the mcId and scId
					// values in CommonParams.
					Map params = new HashMap<>();
					params.put("mcId", CommonParams.getMcId());
					params.put("scId", CommonParams.getScId());
					AppUtils2.IntentUtils.openUrl(activity, AppConfig.buildSignedUrl(params));
				}
			});
			// dismissDelayed gets 5000 ms before the popup is shown on the decor view.
			window.dismissDelayed(5000L);
			window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else {
			ToastUtil.showLong(message);
		}
	}

	@Override
	public void onRegisterSuccess(String message) {
		ToastUtil.showShort(message);
		// Registration success closes the whole activity; the flag is cleared afterwards.
		activity.finish();
		registering = false;
	}

	@Override
	public void onDestroyView() {
		// The countdown is stopped before super so it is no longer running on the destroyed view's
		// button; the area code is cleared for the next view.
		countdown.cancelTick();
		savedPasswordVisible = showPasswordButton.isSelected();
		selectedAreaCode = null;
		super.onDestroyView();
	}


	@Override
	public void onSendCodeStart() {
		ToastUtil.showShort(ResourceUtil.getString3("ml_verify_code_send_ing_please_wait"));
	}

	@Override
	public void onSendCodeError(String message) {
		// Resetting the countdown lets the user request a new code right away.
		ToastUtil.showLong(message);
		countdown.reset();
	}
}
