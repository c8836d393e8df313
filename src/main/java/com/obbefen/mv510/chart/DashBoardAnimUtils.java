/*
 * Rotates a dial view to show a speed. Each string value is parsed, mapped linearly onto 0 to 180
 * degrees and queued as a target angle. The head of the queue is the rotation now running; when it
 * ends, onAnimationEnd drops it and starts the next one from the last end angle. That way values
 * that arrive mid-animation play one after another. The view is held weakly, and once it is gone
 * the queue is cleared and released.
 */
package com.obbefen.mv510.chart;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.ralrarel.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

@UiThread
public class DashBoardAnimUtils implements Animation.AnimationListener {

    private final static String TAG = "DashBoardAnimUtils";

    private static final double AngleDifference = 0d;

    private WeakReference<View> target;
    //存放动画的队列
    private LinkedList<Double> endQueue = new LinkedList<>();
    /**
     * begin and end hold the angles of the current rotation, so each new animation starts where
     * the previous one ended.
     */
    private double begin = 0d, end = 0d;

    public DashBoardAnimUtils(@NonNull View animTarget) {
        target = new WeakReference<>(animTarget);
    }

    /**
     * 更新当前动画的值
     *
     * @param value 速度数值
     */
    public void updateValue(String value) {
        // A value that fails to parse, null included, leaves the angle at 0, so the dial swings
        // back to rest.
        double angle = 0d;
        try {
            angle = Double.valueOf(value);
        } catch (Exception e) {

        }
        double angleEnd = calculateTheAnimationEndAngle(angle);
        animation(angleEnd);
    }


    private void animation(double angleEnd) {
        if (endQueue.isEmpty()) {
            //队列为空，立即执行动画
            endQueue.addLast(angleEnd);
            nextAnimation(false);
        } else {
            endQueue.addLast(angleEnd);
        }
    }

    /**
     * While the view exists, this stops its rotation and resets both angles to 0 without touching
     * the queue. Once the view is gone, it clears and releases the queue instead.
     */
    public void clearAnimation() {
        View view = target.get();
        if (view != null) {
            view.clearAnimation();
            end = 0d;
            begin = end;
        } else {
            if (endQueue != null) {
                endQueue.clear();
                endQueue = null;
            }
        }

    }

    private void nextAnimation(boolean removeFirst) {
        View view = target.get();
        if (view != null) {
            // A hidden dial clears its animation and drops the queued angles, so the next value
            // queued starts at once.
            if (view.getVisibility() != View.VISIBLE) {
                //仪表盘不显示，则清空动画
                clearAnimation();
                endQueue.clear();
                return;
            }
            if (!endQueue.isEmpty()) {
                if (removeFirst) {
                    //移除第一个元素，第一个元素已经执行过了
                    endQueue.removeFirst();
                }
                //如果移除完第一个元素，队列已经空了，则退出
                if (endQueue.isEmpty()) return;

                begin = end;
                end = endQueue.getFirst() + AngleDifference;
                LogUtil.i(TAG, "********************begin:" + begin + "***end:" + end);
                // The pivot sits at the view's right edge, halfway down, and each step turns from
                // begin to end over one second.
                Animation an = new RotateAnimation((float) begin
                        , (float) (end)
                        , Animation.RELATIVE_TO_SELF
                        , 1.0f
                        , Animation.RELATIVE_TO_SELF
                        , 0.5f
                );
                an.setDuration(1000);
                // 动画执行完后是否停留在执行完的状态
                an.setFillAfter(true);
                an.setAnimationListener(this);
                view.startAnimation(an);
            }
        } else {
            if (endQueue != null) {
                endQueue.clear();
                endQueue = null;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaches the listener so this finished animation cannot call back again. Then
        // nextAnimation removes its angle from the queue head and starts the next one.
        animation.setAnimationListener(null);
        nextAnimation(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Maps speed linearly onto a half turn: 7 or more gives 180, 0 or less gives 0, and 3.5 gives
     * 180 × 3.5 / 7 = 90. NaN fails every test and returns 0.
     */
    private static double calculateTheAnimationEndAngle(double speed) {
        if(speed >= 7) {
            return 180d;
        }else if(speed <= 0) {
            return 0d;
        }else if(speed > 0 && speed < 7) {
            return (180d)*(speed - 0) / 7;
        }
        return 0d;
    }


}
