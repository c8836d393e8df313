/*
 * An item decoration that reserves a strip under each item and draws a centred row of dots at the
 * bottom of the RecyclerView, one per adapter item. On each frame, onDrawOver first draws every
 * dot in the inactive colour. It then uses the first visible item's scroll offset to draw the
 * active highlight: a dot when items are aligned, or a line reaching to the next dot while
 * scrolling. The shared Paint changes colour and stroke width between these steps, so the stroke
 * width is reset at the start of every draw.
 */
package com.obbefen.mv510.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * RecyclerView bottom indicator
 */

public class RecyclerViewIndicator extends RecyclerView.ItemDecoration {

    /**
     * Density of the system display, read once at class load; the default sizes below are pixels
     * derived from it.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 选中的颜色
     */
    private int colorActive = 0xFF3F69FF;

    /**
     * 没选中的颜色
     */
    private int colorInactive = 0x663F69FF;

    /**
     * indicator 的高度
     */
    private int mIndicatorHeight = (int) (DP * 16);


    /**
     * 实心点的半径 2dp
     */
    private float mIndicatorStrokeWidth = DP * 2;
    /**
     * 实心点两两之间的距离
     */
    private float mIndicatorItemPadding = DP * 4;

    /**
     * 插值器
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * 画笔
     */
    private final Paint mPaint = new Paint();

    public RecyclerViewIndicator() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dots are laid out from the centre. With DP 2, a radius of 4 and padding of 8, five items
        // span 5*8+4*8 = 72 px, so on a 1080 px wide list the row starts at x=504 and the first
        // centre sits at 508.
        super.onDrawOver(c, parent, state);

        // drawHighlights narrows the stroke for the moving line, so the width is restored before
        // each frame.
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);

        // 实心点数量
        int itemCount = parent.getAdapter().getItemCount();

        // 圆点总长度
        float total = (itemCount * mIndicatorStrokeWidth * 2)
                + Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        // 起始位置
        float left = (parent.getWidth() - total) / 2;

        // 第一个实心点位置
        float firstDotLeft = left + mIndicatorStrokeWidth;
        // y轴的位置
        float currentTop = parent.getHeight() - mIndicatorHeight / 2F;

        // draw 背景点
        drawInactiveIndicators(c, firstDotLeft, currentTop, itemCount);

        // A LinearLayoutManager is required; when there is no layout manager, only the inactive
        // dots are drawn.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // 下面是高亮点的绘制
        // 获取到第一条可见
        int position = layoutManager.findFirstVisibleItemPosition();
        // An empty or not yet laid out list yields NO_POSITION, which leaves only the inactive
        // dots.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View view = layoutManager.findViewByPosition(position);
        int viewLeft = view.getLeft();
        int width = view.getWidth();

        // 偏移量
        float offset = -viewLeft;
        // 根据view宽度计算
        // Progress is the fraction of the first visible item scrolled off, 0 to 1, e.g. left -150
        // with width 600 gives 0.25.
        float deltaProgress = offset / width;
        // The interpolator eases the raw progress, so the highlight moves slowly near each dot and
        // faster in between.
        float movingProgress = mInterpolator.getInterpolation(deltaProgress);
        drawHighlights(c, firstDotLeft, currentTop, position, movingProgress, itemCount);

    }

    /**
     * 绘制背后实心点
     */
    private void drawInactiveIndicators(Canvas c, float x, float y, int itemCount) {
        // 设置实心点的颜色
        mPaint.setColor(colorInactive);
        // The centre-to-centre step is one diameter plus the gap: 4*2+8 = 16 px with the default
        // sizes.
        float itemWidth = (mIndicatorStrokeWidth * 2) + mIndicatorItemPadding;
        for (int i = 0; i < itemCount; i++) {
            // Draw the small inactive circle.
            c.drawCircle(x, y, mIndicatorStrokeWidth, mPaint);
            // Increment x to the upcoming position.
            x += itemWidth;
        }
    }

    /**
     * 带有高亮的实心点绘制
     *
     * @param c                canvas
     * @param left             第一个实心点左边界
     * @param y                中心点坐标y
     * @param currentPosition  当前显示的第一个点的编号
     * @param moveX            偏移量
     * @param count            圆点总数
     */
    private void drawHighlights(Canvas c, float left, float y, int currentPosition,
                                float moveX, int count) {

        // 设置高亮颜色
        mPaint.setColor(colorActive);

        // 两点的中心距离
        float width = (mIndicatorStrokeWidth * 2) + mIndicatorItemPadding;

        // 没有偏移时绘制高亮的一个实心点
        if (moveX == 0) {
            // 当前显示的左起的第一个高亮点
            float activeLeft = left + (width * currentPosition);
            // Case 1 : not moving. We will draw a simple circle as a highlight.
            c.drawCircle(activeLeft, y, mIndicatorStrokeWidth, mPaint);
        }
        else {
            mPaint.setStrokeWidth(mIndicatorStrokeWidth * 0.8F);

            // 第一个高亮点的位置
            float activeLeft = left + (currentPosition * width);
            c.drawLine(activeLeft + moveX * width, y, activeLeft + width, y, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the indicator height as bottom spacing, so the dots are drawn over that
        // spacing.
        outRect.bottom = mIndicatorHeight;
    }

    /**
     * The setters only change fields. New values apply on the next draw, and a new height also
     * takes effect on the next getItemOffsets pass.
     */
    public void setColorActive(int colorActive) {
        this.colorActive = colorActive;
    }

    public void setColorInactive(int colorInactive) {
        this.colorInactive = colorInactive;
    }

    public void setIndicatorHeight(int mIndicatorHeight) {
        this.mIndicatorHeight = mIndicatorHeight;
    }

    public void setIndicatorStrokeWidth(float mIndicatorStrokeWidth) {
        this.mIndicatorStrokeWidth = mIndicatorStrokeWidth;
    }

    public void setIndicatorItemPadding(float mIndicatorItemPadding) {
        this.mIndicatorItemPadding = mIndicatorItemPadding;
    }

}
