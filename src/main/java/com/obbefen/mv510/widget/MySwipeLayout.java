/*
 * A horizontal scroll view used as a swipe-to-reveal row: the content view is forced to the full
 * screen width, so a menu view beside it appears only when the view scrolls by the menu's width.
 * On touch release the view snaps either open or closed, and the swipe flag records which. Clicks
 * on content and menu are routed to an OnSwipeListener. Both child views are found by id after
 * inflation, and the menu width is re-read on every layout.
 */
package com.obbefen.mv510.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.obbefen.mv510.R;

public class MySwipeLayout extends HorizontalScrollView {

    /**
     * 用于添加监听滑动状态的接口
     */
    public interface OnSwipeListener {

        /**
         * 用于设置按钮事件
         */
        void onMenuClick(MySwipeLayout swipe, View view);

        /**
         * 用于增加内容的点击处理
         */
        void onContentClick(MySwipeLayout swipe);

        /**
         * 用于区分滑动状态
         */
        void onSwipe(boolean swipe, MySwipeLayout menu);
    }

    /**
     * 按钮的大小
     */
    private int scrollWidth = 0;
    /**
     * 内容的区域大小布局参数
     */
    private ConstraintLayout.LayoutParams contentLayoutParams;
    /**
     * 按钮的区域
     */
    private ViewGroup menuLayout;
    /**
     * 内容的区域
     */
    private ViewGroup contentLayout;

    /**
     * 是否是滑动状态
     */
    private boolean swipe = false;

    /**
     * 是否点击后关闭
     * 默认关闭
     */
    private boolean clickToClose = true;

    /**
     * 滚动变量
     */
    private int scroll;
    /**
     * 滑动监听
     */
    private OnSwipeListener onSwipeListener;

    public MySwipeLayout(Context context) {
        super(context);
        initView();
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Fixing the content to the screen width makes it fill the screen alone, so anything
        // placed beside it must be scrolled into view.
        contentLayoutParams = new ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

        // 不设置滑动条
        setHorizontalScrollBarEnabled(false);
        // 在scrollView 内撑大自己
        // 获取到scrollView的高度
        // 所设置的也是这个高度
        // 会把自己的高度设置为match_parent
        setFillViewport(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain views with ids swipe_content_layout and swipe_menu_layout. Both
        // are used immediately, and onLayout reads the menu's width.
        contentLayout = findViewById(R.id.swipe_content_layout);
        menuLayout = findViewById(R.id.swipe_menu_layout);


        contentLayout.setLayoutParams(contentLayoutParams);

        // The listener sits on the menu container, so a click on it reports the container itself
        // as the clicked view.
        menuLayout.setOnClickListener(this::onMenuClick);
        contentLayout.setOnClickListener(view -> onContentClick());
    }

    /**
     * 设置点击后是否关闭
     */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    /**
     * 设置滑动监听器
     */
    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        swipe = false;
        scroll = 0;
        // Only scrolls back and clears state; unlike a swipe it does not call onSwipe, so callers
        // that need the listener told must do it themselves.
        smoothScrollTo(scroll, 0);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, scroll holds the start offset. On release it first becomes the drag
                // distance and then the target offset.
                scroll = getScrollX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 弹起后
                scroll = getScrollX() - scroll;
                // The threshold is a tenth of the menu width. With a 200 px menu, a drag of more
                // than 20 px in either direction toggles open or closed, while a 15 px drag snaps
                // back.
                if (Math.abs(scroll) > scrollWidth * 0.1F) {
                    // 超过宽度1/10就滚动
                    scroll = swipe ? 0 : scrollWidth;
                    swipe = !swipe;
                    onSwipe(swipe);
                } else {
                    // 否则，回弹到原位置
                    scroll = swipe ? scrollWidth : 0;
                }
                smoothScrollTo(scroll, 0);
                // Up and cancel are consumed without reaching the superclass, so
                // HorizontalScrollView's own fling does not run and only smoothScrollTo settles
                // the position.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);

    }


    /**
     * The menu width is taken from its measured size on every layout pass. scrollWidth is 0 until
     * the first layout and follows any later change in the menu's size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取到View的测量宽高
        scrollWidth = menuLayout.getMeasuredWidth();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 滑动状态回调
     */
    private void onSwipe(boolean swipe) {
        if (onSwipeListener != null) {
            onSwipeListener.onSwipe(swipe, this);
        }
    }

    /**
     * 内容点击监听
     */
    private void onContentClick() {
        // A content click while the menu is open never reaches the listener's onContentClick.
        if (swipe) {
            // With clickToClose off the menu stays open, so the state is only reported closed
            // when closeMenu runs.
            if (clickToClose) {
                closeMenu();
                swipe = false;
                onSwipe(swipe);
            }
        } else {
            if (onSwipeListener != null) {
                onSwipeListener.onContentClick(this);
            }
        }
    }

    /**
     * Menu点击监听
     *
     * @param item 点击的子元素
     */
    private void onMenuClick(View item) {
        if (onSwipeListener != null) {
            onSwipeListener.onMenuClick(this, item);
        }
    }

}
