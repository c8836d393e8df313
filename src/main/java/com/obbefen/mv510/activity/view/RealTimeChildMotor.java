/*
 * Shows six motor winding temperatures and two bearing temperatures, each as a text reading plus
 * an animated horizontal bar. onFinishInflate binds each text/bar pair by the position of its
 * child layout, and the updateRealTimeItems hook refreshes all eight pairs. Each refresh reads its
 * value through the inherited getParamParaIndex. Each bar's running animator is kept in the bar's
 * own tag, so the next refresh can cancel it before starting a new one. Tapping anywhere on the
 * view opens the chart screen for motor temperature of the inverter held in the inherited
 * deviceListWrap.
 */
package com.obbefen.mv510.activity.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.moos.library.HorizontalProgressView;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.InverterChartsActivity;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamNamesType;
import com.obbefen.mv510.utils.UIUtils;

/**
 * @Describe 电机参数视图
 */

public class RealTimeChildMotor extends RealTimeChildBase implements View.OnClickListener {

    /**
     * Bar scaling bounds: a reading is shifted up by -ProgressLow (that is, +100) and then
     * expressed as a percentage of ProgressHigh, so a reading of 50 becomes 150, then 150 * 100 /
     * 300 = 50% of the bar.
     */
    private static final int ProgressLow = -100;// 进度条低界
    private static final int ProgressHigh = 300;// 进度条高界

    private TextView winding1TV, winding2TV,winding3TV,winding4TV,winding5TV,winding6TV;// 线圈温度
    private TextView bearing1TV, bearing2TV;// 轴承温度

    private HorizontalProgressView winding1PRV, winding2PRV, winding3PRV,winding4PRV,winding5PRV,winding6PRV;// 线圈温度进度
    private HorizontalProgressView bearing1PRV, bearing2PRV;// 轴承温度进度

    public RealTimeChildMotor(Context context) {
        super(context);
    }

    public RealTimeChildMotor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildMotor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Pairs are found by child position 1 to 8, so the layout must keep these rows in that
        // order. Child 0 is not read here, and each id is looked up only inside its own row.
        final View winding1Layout = getChildAt(1);
        winding1TV = winding1Layout.findViewById(R.id.temp_winding_1_value_tv);
        winding1PRV = winding1Layout.findViewById(R.id.temp_winding_1_value_pv);

        final View winding2Layout = getChildAt(2);
        winding2TV = winding2Layout.findViewById(R.id.temp_winding_2_value_tv);
        winding2PRV = winding2Layout.findViewById(R.id.temp_winding_2_value_pv);

        final View winding3Layout = getChildAt(3);
        winding3TV = winding3Layout.findViewById(R.id.temp_winding_3_value_tv);
        winding3PRV = winding3Layout.findViewById(R.id.temp_winding_3_value_pv);

        final View winding4Layout = getChildAt(4);
        winding4TV = winding4Layout.findViewById(R.id.temp_winding_4_value_tv);
        winding4PRV = winding4Layout.findViewById(R.id.temp_winding_4_value_pv);

        final View winding5Layout = getChildAt(5);
        winding5TV = winding5Layout.findViewById(R.id.temp_winding_5_value_tv);
        winding5PRV = winding5Layout.findViewById(R.id.temp_winding_5_value_pv);

        final View winding6Layout = getChildAt(6);
        winding6TV = winding6Layout.findViewById(R.id.temp_winding_6_value_tv);
        winding6PRV = winding6Layout.findViewById(R.id.temp_winding_6_value_pv);

        final View bearing1Layout = getChildAt(7);
        bearing1TV = bearing1Layout.findViewById(R.id.temp_bearing_1_value_tv);
        bearing1PRV = bearing1Layout.findViewById(R.id.temp_bearing_1_value_pv);


        final View bearing2Layout = getChildAt(8);
        bearing2TV = bearing2Layout.findViewById(R.id.temp_bearing_2_value_tv);
        bearing2PRV = bearing2Layout.findViewById(R.id.temp_bearing_2_value_pv);


        // The whole view, not a single row, is the click target, so every row opens the same
        // chart.
        setOnClickListener(this);
    }

    @Override
    protected void updateRealTimeItems() {
        // 更新线圈温度
        updateRealTimeItem(winding1TV, winding1PRV, "motor_winding_1_temperature");
        updateRealTimeItem(winding2TV, winding2PRV, "motor_winding_2_temperature");
        updateRealTimeItem(winding3TV, winding3PRV, "motor_winding_3_temperature");
        updateRealTimeItem(winding4TV, winding4PRV, "motor_winding_4_temperature");
        updateRealTimeItem(winding5TV, winding5PRV, "motor_winding_5_temperature");
        updateRealTimeItem(winding6TV, winding6PRV, "motor_winding_6_temperature");

        // 更新轴承温度
        updateRealTimeItem(bearing1TV, bearing1PRV, "motor_bearing_1_temperature");
        updateRealTimeItem(bearing2TV, bearing2PRV, "motor_bearing_2_temperature");
    }

    @SuppressLint("SetTextI18n")
    private void updateRealTimeItem(@NonNull TextView textView,
                                    @NonNull HorizontalProgressView progressView,
                                    @NonNull final String paraCode) {
        // A null result means the inherited map has no entry for this code, or no map at all.
        final ParaIndex paraIndex = getParamParaIndex(paraCode);

        // Null entry shows the default text with no unit; an entry with an empty value shows the
        // default text followed by the entry's unit; otherwise the value and unit are joined.
        if (paraIndex == null) {
            textView.setText(R.string.default_value);
        } else if (TextUtils.isEmpty(paraIndex.getValue())) {
            // value is empty, display default value
            final StringBuilder builder = new StringBuilder()
                    .append(UIUtils.getString(R.string.default_value))
                    .append(paraIndex.getUnit());
            textView.setText(builder);
        } else {
            // value is not empty, display value
            final StringBuilder builder = new StringBuilder()
                    .append(paraIndex.getValue())
                    .append(paraIndex.getUnit());
            textView.setText(builder);
        }

        // Cancelling the previous animator before starting a new one keeps two animators from
        // driving the same bar at once; the tag is cleared first so it never points at a cancelled
        // animator.
        final ValueAnimator valueAnimator = (ValueAnimator) progressView.getTag();
        if (valueAnimator != null) {
            progressView.setTag(null);
            valueAnimator.cancel();
        }

        float valueF;
        // Missing or empty readings put the bar target at 0 instead of calling getValueD.
        if (paraIndex == null || TextUtils.isEmpty(paraIndex.getValue())) {
            valueF = 0;
        } else {
            valueF = (float) paraIndex.getValueD() - ProgressLow;
        }

        // Shifted values above 300 are pinned at 100. Otherwise they are scaled, for example a
        // reading of 200 gives 300 and then 100, and a reading of -40 gives 60 and then 20.
        if (valueF > ProgressHigh) {
            valueF = 100;
        } else {
            valueF = valueF * 100 / ProgressHigh;
        }

        // Only integer parts are compared, so moving from 49.2 to 49.8 starts no animation and
        // leaves the bar where it is.
        if ((int) progressView.getProgress() == (int) valueF) {
            return;
        }

        // The bar animates linearly over 500 ms from its current progress to the new target,
        // setting progress on each frame.
        final ValueAnimator nextAnimator = ValueAnimator.ofFloat(progressView.getProgress(), valueF);
        nextAnimator.setDuration(500).setInterpolator(new LinearInterpolator());
        nextAnimator.addUpdateListener(animation -> progressView.setProgress((Float) animation.getAnimatedValue()));
        // The tag is stored before start so a refresh arriving mid-animation finds and cancels it.
        progressView.setTag(nextAnimator);
        nextAnimator.start();
    }

    @Override
    public void onClick(View view) {
        // The chart screen receives the inverter device, the server address and the
        // MotorTemperature type under the extra keys it reads.
        final Intent intent = new Intent(getContext(), InverterChartsActivity.class);
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
        intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
        intent.putExtra("KeyParamNamesType", ParamNamesType.MotorTemperature);
        UIUtils.startActivityByTopActivity(intent);
    }
}
