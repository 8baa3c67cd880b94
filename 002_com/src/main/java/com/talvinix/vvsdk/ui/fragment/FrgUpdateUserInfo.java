/*
 * Lets the signed-in user edit a nickname. The edit box is prefilled from the current account, and
 * a clear icon shows only while the box has text. The save button runs local checks before handing
 * the name to the presenter. The presenter reports back through the token-state callbacks, which
 * show the result and go back on success.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvinix.vvsdk.h.model.ServerAddress;
import com.talvinix.vvsdk.callback.TokenCallbacks;
import com.talvinix.vvsdk.presenter.OrderRequester;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgUpdateUserInfo extends FrgUserCenterTitleBase implements View.OnClickListener, TokenCallbacks.TokenStateCallback {
    private EditText nickNameEdit;
    private Button saveButton;
    private ImageView clearButton;
    /**
     * Created once per fragment instance with this fragment as its callback target, so it outlives
     * each view and is reset in onDestroyView.
     */
    private OrderRequester presenter;
    /**
     * Kept so toasts from the submit checks and the update callbacks can anchor to the inflated
     * layout.
     */
    private View rootView;

    public FrgUpdateUserInfo(){
        presenter = new OrderRequester(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_update_user_info"), null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        initTitleBar(view,"ml_modify_nickname", true);

        nickNameEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_nickName"));

        saveButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_save"));
        clearButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_clearInput"));
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only when there is text to clear.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Set after the watcher is attached, so the watcher also sets the clear icon's visibility
        // for the prefilled nickname.
        nickNameEdit.setText(AccountManager.getCurrentAccount().getNickname());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, while the presenter object itself stays for the fragment's
        // lifetime.
        presenter.reset(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton){
            submitNickname();
        } else if (v == clearButton){
            // Emptying the text also hides the clear icon through the watcher.
            nickNameEdit.setText("");
        }
    }

    private void submitNickname() {
        // Trimming drops only leading and trailing blanks, so " ab " becomes "ab" and passes, but
        // "a b" still reaches the space check below and is rejected.
        String nickname = nickNameEdit.getText().toString().trim();
        // Each failed check shows its own toast and returns before any request is made, so the
        // first failing rule decides the message.
        if (Validator.isBlank(nickname)){
            ToastUtil.showAnchored("新昵称不能为空!", rootView);
            return;
        }

        if (nickname.contains(" ")) {
            ToastUtil.showAnchored("昵称不可使用空格", rootView);
            return;
        }

        if (!Validator.isNicknameLengthValid(nickname)){
            ToastUtil.showAnchored("昵称字数不可超过12个", rootView);
            return;
        }

        if (Validator.containsEmoji(nickname)){
            ToastUtil.showAnchored("昵称不能包含emoji表情", rootView);
            return;
        }

        // The checked nickname travels in the address field of this request object.
        ServerAddress serverAddress = new ServerAddress();
        serverAddress.setAddress(nickname);
        presenter.requestOrder(serverAddress);
    }

    @Override
    public void onUpdateSuccess() {
        ToastUtil.showAnchoredAt("修改成功!", 0, rootView);
        // Leaves this screen once the change is confirmed.
        activity.onBackPressed();
    }

    @Override
    public void onUpdateFailed(String validMessage) {
        // Shows the presenter's message and keeps the screen open so the user can retry.
        ToastUtil.showAnchored(validMessage, rootView);
    }
}
