/*
 * A RadioButton that also reports taps on an already checked button, which the framework toggle
 * ignores. performClick compares the checked state before and after the click. When the button
 * stayed checked, it calls the button's own saved listener or, if none was set, the parent
 * RadioGroup's listener read by reflection.
 */
package com.obbefen.mv510.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

/**
 * 可点击重复触发的 RadioButton
 */
@SuppressLint("AppCompatCustomView")
public class ReCheckedRadioButton extends RadioButton {

    // 把选中监听保存一份
    private OnCheckedChangeListener listener;

    public ReCheckedRadioButton(Context context) {
        super(context);
    }

    public ReCheckedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReCheckedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReCheckedRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 手动处理选择监听
     */
    private void rePerformChecked() {
        if (listener != null) {
            // isChecked() is always true here, since this runs only when the button stayed
            // checked.
            listener.onCheckedChanged(this, isChecked());
        } else {
            try {
                // The parent must be a RadioGroup. Any other parent makes the cast throw, which is
                // caught and printed, and no callback fires.
                RadioGroup radioGroup = (RadioGroup) getParent();
                Field mOnCheckedChangeListener =
                        RadioGroup.class.getDeclaredField("mOnCheckedChangeListener");
                mOnCheckedChangeListener.setAccessible(true);
                RadioGroup.OnCheckedChangeListener listener =
                        (RadioGroup.OnCheckedChangeListener) mOnCheckedChangeListener.get(radioGroup);
                if (listener != null) {
                    // The group listener receives this button's id as the checked id, just as on a
                    // normal selection.
                    listener.onCheckedChanged(radioGroup, getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean isChecked = isChecked();
        boolean result = super.performClick();
        boolean nowIsChecked = isChecked();

        // Tapping an already checked button leaves it checked, so the listener is fired by hand.
        // Tapping an unchecked one changes state, and the normal callback fires on its own.
        if (isChecked && nowIsChecked) {
            // toggle 触发不会触发监听
            // 所以，只处理 （点击前为选中状态，点击后为选中状态）的情况
            rePerformChecked();
        }
        return result;
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // A copy is kept here because rePerformChecked needs it and prefers it over the group's
        // listener.
        this.listener = listener;
    }

}
