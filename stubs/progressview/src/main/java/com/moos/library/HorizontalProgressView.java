// Stand-in for com.moos.library.HorizontalProgressView (a horizontal progress bar library), which no registry here
// serves; only what the app uses. See README "Stand-ins (stubs/)".
package com.moos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to its progress, in percent (0 to 100), over a light track.
 */
public class HorizontalProgressView extends View {

    private static final int TRACK_COLOR = Color.rgb(221, 221, 221);
    private static final int PROGRESS_COLOR = Color.rgb(23, 186, 251);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public HorizontalProgressView(Context context) {
        super(context);
    }

    /**
     * This stub ignores attrs and keeps fixed colours, unlike the library, which reads its colours
     * from XML attributes.
     */
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Kept as given; the bar is drawn for the part within 0 to 100.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        mPaint.setColor(TRACK_COLOR);
        canvas.drawRect(left, top, left + width, bottom, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        canvas.drawRect(left, top, left + width * Math.max(0f, Math.min(100f, mProgress)) / 100f, bottom, mPaint);
    }
}
