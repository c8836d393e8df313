/*
 * Displays vibration measurements for a set of tabbed groups as an MVP view: the presenter builds
 * the tabs and pushes sub-type layouts, axis names, values and chart data, while this activity
 * turns user input into presenter calls. A tab change stores the tab index and re-applies the
 * current sub-type, which checks the left statistic button and so calls onConfigurationChanged
 * with sub-type, statistic index and group index. The sub-type is chosen from a popup under the
 * title that is built on first use, and the X/Y/Z check boxes report a bitmask of selected axes.
 * State shared between these steps is kept in view tags on the statistic radio group and the title
 * layout rather than in fields. Charts and dashboard animators are created on first data and
 * reused afterwards.
 */
package com.obbefen.mv510.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.SelectPopuWindow;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.SelectedAxisType;
import com.obbefen.mv510.beans.VibrSubType;
import com.obbefen.mv510.chart.DashBoardAnimUtils;
import com.obbefen.mv510.chart.LineChartDelegate;
import com.obbefen.mv510.chart.TecoACChartSimples;
import com.obbefen.mv510.iview.VibrChartsView;
import com.obbefen.mv510.presenter.VibrChartsPresenter;
import com.obbefen.mv510.utils.UIUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own listener, so one onCheckedChanged serves both the statistic group and
 * the popup sub-type group, and gesture callbacks come from the detector set up in _onCreated.
 */
public class VibrChartsActivity extends BaseActivity<VibrChartsPresenter> implements VibrChartsView,
		RadioGroup.OnCheckedChangeListener, TabLayout.OnTabSelectedListener, View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Holds both value panels (RMS and kurtosis) and is the surface that receives swipe gestures
	 * for changing tabs.
	 */
	private FrameLayout mChartsValuesLayout;
	private TabLayout mVibrChartsTab;
	private TextView mChartTitleTV;
	/**
	 * Left, center and right buttons map to statistic indexes 0, 1 and 2. Its keyed tags carry the
	 * current sub-type and group index, and its plain tag, when non-null, switches the axis boxes
	 * to single selection.
	 */
	private RadioGroup mStatisticTypeRG;
	private FrameLayout mChartContainerFl;
	private TextView mChartBottomUnitTV;
	private CheckBox mXAxisCB, mYAxisCB, mZAxisCB;

	private ConstraintLayout mVibrValuesLayout;
	private ConstraintLayout mKurtValuesLayout;

	private ImageView mVibrXCircleTV;
	private ImageView mVibrYCircleTV;
	private ImageView mVibrZCircleTV;
	private TextView mVibrXValueTV;
	private TextView mVibrYValueTV;
	private TextView mVibrZValueTV;
	private TextView mVibrXNameTV;
	private TextView mVibrYNameTV;
	private TextView mVibrZNameTV;
	private GifImageView mLoadingView;
	/**
	 * Anchor for the sub-type popup; its keyed tags also store button visibilities set before the
	 * popup exists.
	 */
	private ViewGroup mTitleLayout;
	private ViewGroup mPopuContentView;
	private ViewGroup mVibrChartRootLayout;

	/**
	 * Null until the popup is first shown; several methods test it to know whether the popup views
	 * exist yet.
	 */
	private RadioGroup mVibrSubTypesRG;
	private RadioButton mAcceleRMSTypeRB;
	private RadioButton mSpeedFFTTypeRB;
	private RadioButton mAcceleFFTRB;
	private RadioButton mKurtosisTypeRB;
	private RadioButton mDisplacementTypeRB;
	/**
	 * Created on first line-chart data and reused afterwards; mFFTChartDelegate is created the
	 * same way for FFT data, so both can be null before data arrives.
	 */
	private LineChartDelegate mLineChartDelegate;
	private LineChartDelegate mFFTChartDelegate;
	private SelectPopuWindow mPopuWindow;

	private ImageView mKurtXDashBoardView;
	private ImageView mKurtYDashBoardView;
	private ImageView mKurtZDashBoardView;
	private ImageView mKurtXCircleView;
	private ImageView mKurtYCircleView;
	private ImageView mKurtZCircleView;
	private TextView mKurtXValueTV;
	private TextView mKurtYValueTV;
	private TextView mKurtZValueTV;
	private View mKurtXLineView;
	private View mKurtYLineView;
	private View mKurtZLineView;
	/**
	 * Dashboard animators bound to the kurtosis line views; they are created in
	 * updateKurtosisDashBoard, so resets skip them while they are still null.
	 */
	private DashBoardAnimUtils mKurXAxisDashBoard;
	private DashBoardAnimUtils mKurYAxisDashBoard;
	private DashBoardAnimUtils mKurZAxisDashBoard;
	private GestureDetectorCompat mGestureDetector;

	@Override
	protected VibrChartsPresenter createPresenter() {
		return new VibrChartsPresenter(this, getIntent());
	}

	@Override
	protected void onDestroy() {
		// Both delegates are passed even when the matching chart was never created, and this runs
		// before the superclass teardown.
		TecoACChartSimples.clearChartJobs(mLineChartDelegate);
		TecoACChartSimples.clearChartJobs(mFFTChartDelegate);
		super.onDestroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void _onCreated(@Nullable Bundle savedInstanceState) {
		super._onCreated(savedInstanceState);
		setupTheTitleTextDefault();
		setStatusTextColor(R.color.text_white);
		setStatusLayoutColor(R.color.vibr_charts_bg);
		setContentLayoutColor(R.color.vibr_charts_bg);
		mTitleLayout = findViewById(R.id.title_layout);
		mVibrChartRootLayout = superFindViewById(R.id.vibr_charts_layout);

		mVibrChartsTab = mVibrChartRootLayout.findViewById(R.id.vibr_charts_tab);
		mChartTitleTV = mVibrChartRootLayout.findViewById(R.id.common_charts_title_tv);
		mStatisticTypeRG = mVibrChartRootLayout.findViewById(R.id.common_charts_switch);
		mChartContainerFl = mVibrChartRootLayout.findViewById(R.id.common_charts_layout);
		mChartBottomUnitTV = mVibrChartRootLayout.findViewById(R.id.common_charts_bottom_unit_tv);

		final ConstraintLayout radiosLayout = mVibrChartRootLayout.findViewById(R.id.common_charts_radios_layout);
		mXAxisCB = radiosLayout.findViewById(R.id.common_charts_x_axis_cb);
		mYAxisCB = radiosLayout.findViewById(R.id.common_charts_y_axis_cb);
		mZAxisCB = radiosLayout.findViewById(R.id.common_charts_z_axis_cb);

		mChartsValuesLayout = mVibrChartRootLayout.findViewById(R.id.common_charts_values_layout);

		mVibrValuesLayout = mChartsValuesLayout.findViewById(R.id.common_charts_vibrs_layout);
		mVibrXCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_bg_iv);
		mVibrYCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_bg_iv);
		mVibrZCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_bg_iv);
		mVibrXValueTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_value_tv);
		mVibrYValueTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_value_tv);
		mVibrZValueTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_value_tv);
		mVibrXNameTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_name_tv);
		mVibrYNameTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_name_tv);
		mVibrZNameTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_name_tv);

		mKurtValuesLayout = mChartsValuesLayout.findViewById(R.id.common_charts_kurtosis_layout);
		mKurtXValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_value_tv);
		mKurtYValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_value_tv);
		mKurtZValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_value_tv);
		mKurtXDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_bg_iv);
		mKurtYDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_bg_iv);
		mKurtZDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_bg_iv);
		mKurtXCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_circle_iv);
		mKurtYCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_circle_iv);
		mKurtZCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_circle_iv);
		mKurtXLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_line_iv);
		mKurtYLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_line_iv);
		mKurtZLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_line_iv);

		// The tab listener is not attached here; selectTheDefaultTab adds it once the presenter
		// has built the tabs, and the popup group gets this same listener when it is built.
		mStatisticTypeRG.setOnCheckedChangeListener(this);

		// Click listeners, not checked-change listeners, are used, so boxes checked by the
		// default-axis setters through setChecked do not notify the presenter.
		mXAxisCB.setOnClickListener(this);
		mYAxisCB.setOnClickListener(this);
		mZAxisCB.setOnClickListener(this);

		// onDown returns false, so the detector declines the down event; making the layout
		// clickable lets its own touch handling take that event, which keeps the rest of the
		// gesture arriving here so a fling can be detected.
		mGestureDetector = new GestureDetectorCompat(this, this);
		mChartsValuesLayout.setOnTouchListener(this);
		mChartsValuesLayout.setFocusable(true);
		mChartsValuesLayout.setClickable(true);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A null result means no left or right fling was recognised, and the event is left
		// unconsumed.
		final Boolean isRight = UIUtils.onFlingRight(e1, e2, velocityX, velocityY);
		if (isRight == null) {
			return false;
		}

		// Example: with tab 1 selected a right fling gives index 2; from tab 0 a left fling gives
		// -1, getTabAt returns null, and nothing changes although the fling is still reported as
		// consumed.
		final int selectedTabPosition = mVibrChartsTab.getSelectedTabPosition() + (isRight ? 1 : -1);
		final TabLayout.Tab tab = mVibrChartsTab.getTabAt(selectedTabPosition);
		if (tab != null) {
			tab.select();
		}
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private void setupTheTitleTextDefault() {
		// Starts with the speed RMS title, the same sub-type onTabSelected falls back to before
		// the popup exists, and puts a square down-arrow drawable, sized from the x100 dimension,
		// to the right of the text.
		final TextView textView = super.setTitleText(R.string.node_name_speed_rms);
		final Drawable drawable = UIUtils.getDrawable(R.mipmap.down);
		int dimensionPixelSize = (int) UIUtils.getDimensionPixelSize(R.dimen.x100);
		drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
		textView.setCompoundDrawables(null, null, drawable, null);
		textView.setCompoundDrawablePadding(0);
	}

	private void setupTheVibrSubTypeVisibility(@NonNull View parentView, @NonNull View childView) {
		// Visibility comes from tags that setupTheVibrSubTypesEnable stored on the title layout
		// under each button's id; with no tag stored the button stays hidden.
		final Object object = parentView.getTag(childView.getId());
		if (object == null) {
			childView.setVisibility(View.GONE);
		} else {
			childView.setVisibility((int) object);
		}
	}

	private void showPopuWindow() {
		// The popup and its content are built once; the stored visibility tags are read only in
		// this first build, and later enable changes go straight to the buttons.
		if (mPopuWindow == null) {
			mPopuWindow = new SelectPopuWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopuContentView = (ViewGroup) UIUtils.inflate(R.layout.layout_vibr_subtypes_menu);
			mVibrSubTypesRG = mPopuContentView.findViewById(R.id.vibr_subtype_radios);

			mAcceleRMSTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_accele_rms_btn);
			mSpeedFFTTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_speed_fft_btn);
			mAcceleFFTRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_accele_fft_btn);
			mKurtosisTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_kurtosis_btn);
			mDisplacementTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_displacement_btn);
			// Speed RMS is neither looked up nor given a stored visibility here, so it keeps
			// whatever the layout declares.
			setupTheVibrSubTypeVisibility(mTitleLayout, mAcceleRMSTypeRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mSpeedFFTTypeRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mAcceleFFTRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mKurtosisTypeRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mDisplacementTypeRB);
			// The listener is attached after the visibilities are applied, and it is the same
			// handler the statistic group uses.
			mVibrSubTypesRG.setOnCheckedChangeListener(this);
		}
		// Shown anchored to the title layout on every call, reusing the same content view.
		mPopuWindow.showPopuWindow(mTitleLayout, mPopuContentView);
	}

	private void dismissPopuWindow() {
		if (mPopuWindow != null) {
			mPopuWindow.dismissPopuWindow();
		}
	}

	@Override
	protected void onTitleTitleClick() {
		showPopuWindow();
	}

	@Override
	protected int getBaseLayoutResId() {
		return R.layout.activity_base_status;
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.activity_vibr_charts;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// Any checked change, from either group, first closes the popup. Statistic buttons pass
		// the sub-type and group index stored as tags on the group; popup buttons go straight to
		// onVibrSubTypeChanged.
		dismissPopuWindow();
		switch (checkedId) {
			// The case order differs from the index order: left is 0, center 1, right 2.
			case R.id.common_charts_center_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id), 1,
						(Integer) group.getTag(R.id.selected_group_id));
				break;
			case R.id.common_charts_left_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id), 0,
						(Integer) group.getTag(R.id.selected_group_id));
				break;
			case R.id.common_charts_right_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id), 2,
						(Integer) group.getTag(R.id.selected_group_id));
				break;

			case R.id.vibr_subtype_accele_fft_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.AcceleFFT);
				break;
			case R.id.vibr_subtype_accele_rms_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.AcceleRMS);
				break;
			case R.id.vibr_subtype_displacement_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.Displacement);
				break;
			case R.id.vibr_subtype_kurtosis_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.Kurtosis);
				break;
			case R.id.vibr_subtype_speed_fft_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.SpeedFFT);
				break;
			case R.id.vibr_subtype_speed_rms_btn:
				mPresenter.onVibrSubTypeChanged(VibrSubType.SpeedRMS);
				break;
			default:
				break;
		}
	}

	private void setupTheVibrSubType(final int subType, final int visibility) {
		// The sub-type tag is stored before check() because check() fires onCheckedChanged on the
		// left button, and that handler reads the tag right away. SegmentedGroup fires it also
		// when the left button is already checked, so the presenter is notified either way.
		mStatisticTypeRG.setTag(R.id.vibr_subtype_id, subType);
		mStatisticTypeRG.check(R.id.common_charts_left_rbtn);
		// Every sub-type chosen in onVibrSubTypesCheckedChanged passes INVISIBLE, so the statistic
		// switch is hidden but keeps its space.
		mStatisticTypeRG.setVisibility(visibility);
	}

	private void onVibrSubTypesCheckedChanged(@IdRes final int checkedId) {
		// Each sub-type sets its title first, then resets the statistic switch, which in turn
		// notifies the presenter through onCheckedChanged.
		switch (checkedId) {
			case R.id.vibr_subtype_speed_rms_btn:
				setTitleText(R.string.node_name_speed_rms);
				setupTheVibrSubType(VibrSubType.SpeedRMS, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_speed_fft_btn:
				setTitleText(R.string.node_name_speed_fft);
				setupTheVibrSubType(VibrSubType.SpeedFFT, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_kurtosis_btn:
				setTitleText(R.string.node_name_kurtosis);
				setupTheVibrSubType(VibrSubType.Kurtosis, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_accele_rms_btn:
				setTitleText(R.string.node_name_accele_rms);
				setupTheVibrSubType(VibrSubType.AcceleRMS, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_accele_fft_btn:
				setTitleText(R.string.node_name_accele_fft);
				setupTheVibrSubType(VibrSubType.AcceleFFT, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_displacement_btn:
				setTitleText(R.string.node_name_displacement);
				setupTheVibrSubType(VibrSubType.Displacement, View.INVISIBLE);
				break;
			default:
				break;
		}

	}

	private void setupTheSelectedGroupIndex(final int selected) {
		// Stored under its own tag key, separate from the plain tag used as the FFT single-select
		// flag, so neither overwrites the other.
		mStatisticTypeRG.setTag(R.id.selected_group_id, selected);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		setupTheSelectedGroupIndex(tab.getPosition());
		// Before the popup is built there is no sub-type group, so speed RMS is used. Afterwards
		// the popup's checked id decides; if nothing is checked it is -1, no case matches, and
		// only the group index tag changes.
		if (mVibrSubTypesRG == null) {
			onVibrSubTypesCheckedChanged(R.id.vibr_subtype_speed_rms_btn);
		} else {
			onVibrSubTypesCheckedChanged(mVibrSubTypesRG.getCheckedRadioButtonId());
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void showContentLoading() {
		// The chart area is hidden while loading or while the empty-data tip is shown, and made
		// visible again with the content.
		mVibrChartRootLayout.setVisibility(View.INVISIBLE);
		super.showContentLoading();
	}

	@Override
	public void showContentLayout() {
		mVibrChartRootLayout.setVisibility(View.VISIBLE);
		super.showContentLayout();
	}

	@Override
	public void showContentTipNoData() {
		mVibrChartRootLayout.setVisibility(View.INVISIBLE);
		super.showContentTip(R.string.empty_data_tips_text);
	}

	@Override
	public void clearTabsForTabLayout() {
		// Removing listeners before clearing and re-adding tabs means the automatic selection of
		// the first added tab never reaches onTabSelected; selectTheDefaultTab re-attaches the
		// listener.
		mVibrChartsTab.clearOnTabSelectedListeners();
		mVibrChartsTab.removeAllTabs();
	}

	@Override
	public void addTabForTabLayout(String tabName) {
		TabLayout.Tab tab = mVibrChartsTab.newTab();
		tab.setText(tabName);
		mVibrChartsTab.addTab(tab);
	}

	@Override
	public void selectTheDefaultTab(int tabIndex) {
		// An out-of-range index falls back to the tab already selected. Because select() on a
		// selected tab reports a reselect instead of a selection, that case calls onTabSelected
		// directly. Example: three tabs and tabIndex 5 fall back to tab 0, which TabLayout
		// selected when it was first added, and onTabSelected runs directly.
		mVibrChartsTab.addOnTabSelectedListener(this);
		TabLayout.Tab tab = mVibrChartsTab.getTabAt(tabIndex);
		if (tab == null) {
			tabIndex = mVibrChartsTab.getSelectedTabPosition();
			tab = mVibrChartsTab.getTabAt(tabIndex);
		}
		if (tab != null) {
			if (tab.isSelected()) {
				onTabSelected(tab);
			} else {
				tab.select();
			}
		}
	}

	@Override
	public void setupTheVibrSubTypesEnable(boolean displayAcceleRms, boolean displaySpeedFFT,
	                                       boolean displayAcceleFFT, boolean displayKurtosis, boolean displayDisplacementRms) {
		// Once the popup exists the buttons change at once; speed RMS has no flag and is never
		// hidden here.
		if (mVibrSubTypesRG != null) {
			mAcceleRMSTypeRB.setVisibility(displayAcceleRms ? View.VISIBLE : View.GONE);
			mSpeedFFTTypeRB.setVisibility(displaySpeedFFT ? View.VISIBLE : View.GONE);
			mAcceleFFTRB.setVisibility(displayAcceleFFT ? View.VISIBLE : View.GONE);
			mKurtosisTypeRB.setVisibility(displayKurtosis ? View.VISIBLE : View.GONE);
			mDisplacementTypeRB.setVisibility(displayDisplacementRms ? View.VISIBLE : View.GONE);
		} else {
			// The popup is not created yet; remember the visibilities for when it is built
			mTitleLayout.setTag(R.id.vibr_subtype_accele_rms_btn, displayAcceleRms ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_speed_fft_btn, displaySpeedFFT ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_accele_fft_btn, displayAcceleFFT ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_kurtosis_btn, displayKurtosis ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_displacement_btn, displayDisplacementRms ? View.VISIBLE : View.GONE);
		}
	}

	private void setupTheAxisTypeUnSelected(@NonNull final CheckBox cb, @NonNull final CheckBox pressedBox) {
		// Only the other boxes are unchecked; the pressed box keeps whatever state its click left
		// it in.
		if (cb.isChecked() && (pressedBox != cb)) {
			cb.setChecked(false);
			cb.setEnabled(true); //在有的做单选情况下
		}
	}

	/**
	 * A non-null tag on the statistic group means single axis selection (FFT),
	 * so the other axes get unchecked. The selection is passed on as a bitmask: X=1, Y=2, Z=4.
	 *
	 * @param compoundButton the axis box that was clicked
	 */
	private void setupTheSelectedAxisTypes(@NonNull final CheckBox compoundButton) {
		if (mStatisticTypeRG.getTag() != null) {
			setupTheAxisTypeUnSelected(mXAxisCB, compoundButton);
			setupTheAxisTypeUnSelected(mYAxisCB, compoundButton);
			setupTheAxisTypeUnSelected(mZAxisCB, compoundButton);
		}
		// The click has already toggled the pressed box, since a check box changes state before
		// its click listener runs. Example: X and Z checked gives SelectedAxisType_X |
		// SelectedAxisType_Z, and nothing checked gives 0.
		int selectedAxisTypes = 0;

		if (mXAxisCB.isChecked()) {
			selectedAxisTypes = SelectedAxisType.SelectedAxisType_X;
		}
		if (mYAxisCB.isChecked()) {
			selectedAxisTypes |= SelectedAxisType.SelectedAxisType_Y;
		}
		if (mZAxisCB.isChecked()) {
			selectedAxisTypes |= SelectedAxisType.SelectedAxisType_Z;
		}
		mPresenter.onSelectedAxisTypesChanged(selectedAxisTypes, true);
	}

	@Override
	protected void _onClick(final View view) {
		switch (view.getId()) {
			case R.id.common_charts_x_axis_cb:
			case R.id.common_charts_y_axis_cb:
			case R.id.common_charts_z_axis_cb:
				setupTheSelectedAxisTypes((CheckBox) view);
				break;
			default:
				break;
		}
	}

	private void showLoadingInChartContainer() {
		// The returned loading view is kept and handed back on the next call.
		mLoadingView = UIUtils.addLoading(mChartContainerFl, mLoadingView);
	}

	@Override
	public void resetActivityLoadingChart() {
		resetLineChartAnimateable(mLineChartDelegate);
		resetLineChartAnimateable(mFFTChartDelegate);
		showLoadingInChartContainer();
	}

	@Override
	public void clearTheChartContainer() {
		mChartContainerFl.removeAllViews();
	}

	private void resetTheChartTitleText(String title, String bottomTitle) {
		mChartTitleTV.setText(title);
		mChartBottomUnitTV.setText(bottomTitle);
		mChartTitleTV.setVisibility(View.VISIBLE);
		mChartBottomUnitTV.setVisibility(View.VISIBLE);
	}

	@Override
	public void setupTheVibrationSpeedRMSUI(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName, String chartTitle) {
		setupTheVibrationRMSUI(showX, showY, showZ, xName, yName,
				zName, chartTitle, View.VISIBLE);
	}

	@Override
	public void setupTheVibrRMSNoRealTimeUI(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName, String chartTitle) {
		// The RMS value panel is made invisible here; in that case resetVibrationContainerUI
		// leaves the kurtosis panel as it was.
		setupTheVibrationRMSUI(showX, showY, showZ, xName, yName,
				zName, chartTitle, View.INVISIBLE);
	}

	private void setupTheVibrationRMSUI(boolean showX, boolean showY, boolean showZ,
	                                    String xName, String yName, String zName, String chartTitle,
	                                    int vibrationVisibility) {
		// Values are blanked and names set before the panel is shown, so readings from the
		// previous sub-type are cleared; absent axes are made invisible and keep their space.
		resetVibrationPartUI(mVibrXValueTV, mVibrXNameTV, mVibrXCircleTV, xName, showX);
		resetVibrationPartUI(mVibrYValueTV, mVibrYNameTV, mVibrYCircleTV, yName, showY);
		resetVibrationPartUI(mVibrZValueTV, mVibrZNameTV, mVibrZCircleTV, zName, showZ);
		// RMS uses multi-select axis boxes with every present axis checked.
		setupTheRMSDefaultAxisTypes(showX, showY, showZ, xName, yName, zName);
		// The bottom unit text is set empty but still made visible.
		resetTheChartTitleText(chartTitle, "");
		resetVibrationContainerUI(vibrationVisibility);
		resetActivityLoadingChart();
	}

	private void resetVibrationContainerUI(final int visibility) {
		// The RMS and kurtosis panels call each other only with INVISIBLE, which does not recurse
		// further, so showing one panel hides the other in a single step. The outer values layout
		// is made visible in every case, so swipes keep working even when both panels are hidden.
		if (visibility == View.VISIBLE) {
			resetKurtosisContainerUI(View.INVISIBLE);
		}
		mVibrValuesLayout.setVisibility(visibility);
		mChartsValuesLayout.setVisibility(View.VISIBLE);
	}

	private void resetVibrationPartUI(@NonNull TextView valueTV, @NonNull TextView nameTV, @NonNull ImageView circleTV,
	                                  String name, boolean present) {
		final int visibility = present ? View.VISIBLE : View.INVISIBLE;
		valueTV.setText("");
		nameTV.setText(name);
		valueTV.setVisibility(visibility);
		nameTV.setVisibility(visibility);
		circleTV.setVisibility(visibility);
	}

	@Override
	public void setupTheVibrationKurtosisUI(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName) {
		setupTheVibrationKurtosisUI(showX, showY, showZ, xName,
				yName, zName, View.VISIBLE);
	}

	@Override
	public void setupTheVibrKurtosisNoRealTimeUI(boolean showX, boolean showY,
	                                             boolean showZ, String xName, String yName,
	                                             String zName) {

		setupTheVibrationKurtosisUI(showX, showY, showZ, xName,
				yName, zName, View.INVISIBLE);
	}

	private void setupTheVibrationKurtosisUI(boolean showX, boolean showY,
	                                         boolean showZ, String xName, String yName,
	                                         String zName, int visibility) {
		// Any running dashboard animation is cleared along with the value text; animators not yet
		// created are skipped.
		resetKurtosisPartUI(mKurtXValueTV, mKurtXCircleView, mKurtXLineView, mKurtXDashBoardView, showX,
				mKurXAxisDashBoard);
		resetKurtosisPartUI(mKurtYValueTV, mKurtYCircleView, mKurtYLineView, mKurtYDashBoardView, showY,
				mKurYAxisDashBoard);
		resetKurtosisPartUI(mKurtZValueTV, mKurtZCircleView, mKurtZLineView, mKurtZDashBoardView, showZ,
				mKurZAxisDashBoard);
		// Kurtosis shares the RMS multi-select axis behaviour.
		setupTheRMSDefaultAxisTypes(showX, showY, showZ, xName,
				yName, zName);
		// Kurtosis shows no chart title or unit text, though both text views are made visible.
		resetTheChartTitleText("", "");
		resetKurtosisContainerUI(visibility);
		resetActivityLoadingChart();
	}

	private void resetKurtosisContainerUI(final int visibility) {
		if (visibility == View.VISIBLE) {
			resetVibrationContainerUI(View.INVISIBLE);
		}
		mKurtValuesLayout.setVisibility(visibility);
		mChartsValuesLayout.setVisibility(View.VISIBLE);
	}

	private void resetKurtosisPartUI(@NonNull TextView valueTV, @NonNull ImageView circleTV, @NonNull View lineTV,
	                                 @NonNull ImageView dashBoardTV, boolean present, DashBoardAnimUtils dashBoardAnimUtils) {
		final int visibility = present ? View.VISIBLE : View.INVISIBLE;
		valueTV.setText("");
		if (dashBoardAnimUtils != null) {
			dashBoardAnimUtils.clearAnimation();
		}
		valueTV.setVisibility(visibility);
		circleTV.setVisibility(visibility);
		lineTV.setVisibility(visibility);
		dashBoardTV.setVisibility(visibility);
	}

	@Override
	public void setupTheVibrationSpeedFFTUI(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName) {
		setupTheVibrationSpeedAcceleFFTUI(showX, showY, showZ, xName,
				yName, zName, UIUtils.getString(R.string.unit_speed_fft));
	}

	@Override
	public void setupTheVibrationAcceleFFTUI(boolean showX, boolean showY,
	                                         boolean showZ, String xName, String yName,
	                                         String zName) {
		setupTheVibrationSpeedAcceleFFTUI(showX, showY, showZ, xName,
				yName, zName, UIUtils.getString(R.string.unit_accele_fft));
	}

	/**
	 * The unit string passed in becomes the chart title, and the bottom text shows the frequency
	 * unit.
	 */
	private void setupTheVibrationSpeedAcceleFFTUI(boolean showX, boolean showY,
	                                               boolean showZ, String xName, String yName,
	                                               String zName, String chartTitle) {
		// FFT puts the axis boxes into single-select mode.
		setupTheFFTDefaultAxisTypes(showX, showY, showZ, xName,
				yName, zName);
		resetTheChartTitleText(chartTitle, UIUtils.getString(R.string.unit_frequency));
		// Both value panels are hidden for FFT, while the outer values layout stays visible.
		resetVibrationContainerUI(View.INVISIBLE);
		resetKurtosisContainerUI(View.INVISIBLE);
		resetActivityLoadingChart();
	}

	private void setTheAxisTypesVisibility(boolean showX, boolean showY, boolean showZ) {
		// Hidden axes use GONE, so the remaining boxes close up, unlike the value panel parts,
		// which use INVISIBLE.
		mXAxisCB.setVisibility(showX ? View.VISIBLE : View.GONE);
		mYAxisCB.setVisibility(showY ? View.VISIBLE : View.GONE);
		mZAxisCB.setVisibility(showZ ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setupTheRMSDefaultAxisTypes(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName) {
		// Clearing the plain tag makes setupTheSelectedAxisTypes leave the other boxes alone on
		// clicks, so any combination can be selected.
		mStatisticTypeRG.setTag(null);

		mXAxisCB.setChecked(showX);
		mYAxisCB.setChecked(showY);
		mZAxisCB.setChecked(showZ);

		setTheAxisTypesVisibility(showX, showY, showZ);
		updateAxisTypesSelectionNames(xName, yName, zName);
	}

	@Override
	public void setupTheFFTDefaultAxisTypes(boolean showX, boolean showY,
	                                        boolean showZ, String xName, String yName,
	                                        String zName) {
		// A non-null plain tag turns on single selection. At most one axis is checked, preferring
		// Z, then X, then Y: showX and showY without showZ check only X, and nothing shown checks
		// nothing.
		mStatisticTypeRG.setTag(new Object());
		mZAxisCB.setChecked(showZ);
		mXAxisCB.setChecked((showX && !showZ));
		mYAxisCB.setChecked(!showX && showY && !showZ);
		setTheAxisTypesVisibility(showX, showY, showZ);
		updateAxisTypesSelectionNames(xName, yName, zName);
	}

	private void updateAxisTypesSelectionNames(String xName, String yName, String zName) {
		mXAxisCB.setText(xName);
		mYAxisCB.setText(yName);
		mZAxisCB.setText(zName);
	}

	@Override
	public void updateVibrRMSAxisNameValues(String xName, String yName, String zName, String xValue,
	                                        String yValue, String zValue) {
		// Names go to both the axis boxes and the RMS panel labels.
		updateAxisTypesSelectionNames(xName, yName, zName);
		mVibrXNameTV.setText(xName);
		mVibrYNameTV.setText(yName);
		mVibrZNameTV.setText(zName);
		mVibrXValueTV.setText(xValue);
		mVibrYValueTV.setText(yValue);
		mVibrZValueTV.setText(zValue);
	}

	private void updateKurtosisDashBoard(String xValue, String yValue, String zValue) {
		// Each animator is created on its first update, bound to that axis's line view, and then
		// given the value string.
		if (mKurXAxisDashBoard == null) {
			mKurXAxisDashBoard = new DashBoardAnimUtils(mKurtXLineView);
		}
		mKurXAxisDashBoard.updateValue(xValue);

		if (mKurYAxisDashBoard == null) {
			mKurYAxisDashBoard = new DashBoardAnimUtils(mKurtYLineView);
		}
		mKurYAxisDashBoard.updateValue(yValue);

		if (mKurZAxisDashBoard == null) {
			mKurZAxisDashBoard = new DashBoardAnimUtils(mKurtZLineView);
		}
		mKurZAxisDashBoard.updateValue(zValue);
	}

	@Override
	public void updateVibrKurtosisAxisNameValues(String xName, String yName, String zName,
	                                             String xValue, String yValue, String zValue) {
		updateAxisTypesSelectionNames(xName, yName, zName);
		updateKurtosisDashBoard(xValue, yValue, zValue);
		mKurtXValueTV.setText(xValue);
		mKurtYValueTV.setText(yValue);
		mKurtZValueTV.setText(zValue);
	}

	private void resetLineChartAnimateable(LineChartDelegate lineChartDelegate) {
		if (lineChartDelegate != null) {
			lineChartDelegate.resetAnimateable();
			lineChartDelegate.resetZoomChart();
		}
	}

	@Override
	public void updateLineChart(@NonNull ChartDataSet<Entry> data) {
		// The chart is created inside the chart container on first data, with an index-based X
		// axis label formatter; later calls only replace its data.
		if (mLineChartDelegate == null) {
			mLineChartDelegate = TecoACChartSimples.createLineChart(mChartContainerFl);
			mLineChartDelegate.setXAxisLabelFormat(new IndexAxisValueFormatter());
		}
		mLineChartDelegate.setData(data);
	}

	@Override
	public void updateBarChart(@NonNull ChartDataSet<Entry> data) {
		// Builds an FFT line chart, not a bar chart, in the same container on first data.
		// zoomChart runs after every setData, so the zoom is reapplied on each update, with 1.0 as
		// its second argument.
		if (mFFTChartDelegate == null) {
			mFFTChartDelegate = TecoACChartSimples.createFFTLineChart(mChartContainerFl);
		}
		mFFTChartDelegate.setData(data);
		mFFTChartDelegate.zoomChart(3.66f, 1.0f);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning false declines the down event; the clickable layout takes it instead, which
		// keeps the later move and fling events arriving.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Taps are reported as consumed but trigger nothing.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}
}
