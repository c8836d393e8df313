/*
 * Shows a view as a drop-down popup below an anchor view and closes it when any direct child of
 * that view is clicked. The PopupWindow is built on the first show call and reused afterwards. The
 * size from the constructor and the content view from that first call therefore stay fixed for the
 * popup's lifetime.
 */
package com.obbefen.mv510.activity.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SelectPopuWindow implements View.OnClickListener {
    private PopupWindow popWindow;
    /**
     * Both sizes default to wrap-content, and the two-argument constructor replaces them; they are
     * read only when the popup is first built.
     */
    private int mLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SelectPopuWindow() {
    }

    public SelectPopuWindow(int layoutWidth, int layoutHeight) {
        mLayoutWidth = layoutWidth;
        mLayoutHeight = layoutHeight;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showPopuWindow(@NonNull View relyView, @NonNull View contentView) {
        if (popWindow == null) {
            // Later calls never reach this branch, so a different contentView passed then is
            // ignored; the final true makes the window focusable.
            popWindow = new PopupWindow(contentView, mLayoutWidth, mLayoutHeight, true);
            popWindow.setTouchable(true);
            popWindow.setTouchInterceptor((v, event) -> false);
            popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 初始化popuWindow的相关控件
            if (contentView instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup) contentView;
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = layout.getChildAt(i);
                    // Only direct children get the listener, so a click on a deeper descendant
                    // does not dismiss the popup.
                    childView.setOnClickListener(this);
                }
            }
            popWindow.showAsDropDown(relyView);
        } else if (!popWindow.isShowing()) {
            popWindow.showAsDropDown(relyView);
        }
    }

    public void dismissPopuWindow() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissPopuWindow();
    }
}
