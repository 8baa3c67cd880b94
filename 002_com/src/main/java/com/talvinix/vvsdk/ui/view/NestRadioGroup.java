package com.talvinix.vvsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 单选按钮组: 与 RadioGroup 相同, 但按钮可以嵌套在子布局中
 */
public class NestRadioGroup extends LinearLayout {

  public interface OnCheckedChangeListener {
    void onCheckedChanged(NestRadioGroup group, int checkedId);
  }

  private int checkedId = View.NO_ID;
  private boolean updating = false;
  private OnCheckedChangeListener listener;

  private final CompoundButton.OnCheckedChangeListener childListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
          if (!updating && isChecked) {
            setChecked(button.getId());
          }
        }
      };

  public NestRadioGroup(Context context) {
    super(context);
  }

  public NestRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    bindButtons(this);
  }

  // 监听所有层级中的按钮
  private void bindButtons(ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child instanceof CompoundButton) {
        ((CompoundButton) child).setOnCheckedChangeListener(childListener);
        if (((CompoundButton) child).isChecked()) {
          checkedId = child.getId();
        }
      } else if (child instanceof ViewGroup) {
        bindButtons((ViewGroup) child);
      }
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  public void clearCheck() {
    setChecked(View.NO_ID);
  }

  // 选中id对应的按钮, 取消上一个按钮的选中状态
  private void setChecked(int id) {
    if (checkedId != View.NO_ID && checkedId != id) {
      View last = findViewById(checkedId);
      if (last instanceof CompoundButton) {
        updating = true;
        ((CompoundButton) last).setChecked(false);
        updating = false;
      }
    }
    checkedId = id;
    if (listener != null) {
      listener.onCheckedChanged(this, id);
    }
  }
}
