/*
 * Draws the visible RadioButton children of a RadioGroup as one joined segmented bar. After
 * inflation, and again when a button is removed or its visibility changes through
 * setVisibility(id, visibility), it rebuilds the list of visible buttons and gives each one a new
 * background. Each background is a StateListDrawable: a tinted overlay while pressed and
 * unchecked, otherwise a TransitionDrawable that fades between the unchecked and checked shapes.
 * Corner radii depend on each button's position in the visible list. Every button except the last
 * gets a negative trailing margin, so neighbouring borders overlap. Check events from the buttons
 * arrive in onCheckedChanged, which runs the fades and then calls the listener kept in
 * mCheckedChangeListener.
 */
package com.obbefen.mv510.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbefen.mv510.R;

import java.util.ArrayList;

/**
 * Used as Grouping Container for Segmented Radio Buttons
 */
public class SegmentedGroup extends RadioGroup implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Sets the checked fill, every border stroke and the pressed overlay; in initAttrs it is also
	 * the default unchecked text colour.
	 */
	private int mTintColor;
	private int mUnCheckedTintColor;
	/**
	 * With the one-argument constructor both text colours stay at -1, which as an ARGB int is
	 * opaque white, because only initAttrs replaces them.
	 */
	private int mUnCheckedTextColor = -1;// 默认白色字体
	private int mCheckedTextColor = -1;

	/**
	 * Copied into the LayoutSelector's radius arrays when the selector is built, so both
	 * constructors create the selector only after this value is final.
	 */
	private Float mCornerRadius;
	/**
	 * Maps each button id to the TransitionDrawable inside its background, so check events can
	 * fade a button without rebuilding it; a rebuild overwrites the entry for that id.
	 */
	private SparseArray<TransitionDrawable> mDrawableMap;
	/**
	 * 0 means no button is checked (none yet, or the checked one was unchecked), so
	 * setupCheckedStyle has no earlier button to fade back.
	 */
	private int mLastCheckId = 0;
	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener;
	/**
	 * Border width in pixels, as getDimension returns it; also the overlap between neighbouring
	 * buttons.
	 */
	private int mMarginDp;
	private Resources resources;
	/**
	 * Visible RadioButton children in layout order; positions in this list, not child indices,
	 * decide the corner shapes and which button is last.
	 */
	private ArrayList<View> mVisiableChilds;
	private LayoutSelector mLayoutSelector;

	public SegmentedGroup(Context context) {
		super(context);
		resources = getResources();
		mTintColor = resources.getColor(R.color.radio_button_selected_color);
		mUnCheckedTintColor = resources
				.getColor(R.color.radio_button_unselected_color);
		mMarginDp = (int) getResources().getDimension(
				R.dimen.radio_button_stroke_border);
		mCornerRadius = getResources().getDimension(
				R.dimen.radio_button_conner_radius);
		mLayoutSelector = new LayoutSelector(mCornerRadius);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = getResources();
		mTintColor = resources.getColor(R.color.radio_button_selected_color);
		mUnCheckedTintColor = resources
				.getColor(R.color.radio_button_unselected_color);
		mMarginDp = (int) getResources().getDimension(
				R.dimen.radio_button_stroke_border);
		mCornerRadius = getResources().getDimension(
				R.dimen.radio_button_conner_radius);
		initAttrs(attrs);
		mLayoutSelector = new LayoutSelector(mCornerRadius);
	}

	/**
	 * 取得参数
	 * 
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		// Each attribute the layout leaves unset falls back to the matching resource default.
		TypedArray attributeArray = getContext().getTheme()
				.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);

		// The tint must be read before the unchecked text colour, because that colour's default is
		// the tint.
		try {
			// region 取得参数值
			// 边框宽度
			mMarginDp = (int) attributeArray.getDimension(
					0, getResources()
							.getDimension(R.dimen.radio_button_stroke_border));
			// 圆角半径
			mCornerRadius = attributeArray.getDimension(
					2, getResources()
							.getDimension(R.dimen.radio_button_conner_radius));
			// 选中颜色
			mTintColor = attributeArray.getColor(
					3, getResources()
							.getColor(R.color.radio_button_selected_color));

			// 选中字体颜色
			mCheckedTextColor = attributeArray.getColor(
					1,
					getResources().getColor(android.R.color.white));

			// 未选中字体颜色
			mUnCheckedTextColor = attributeArray.getColor(
					4,
					mTintColor);

			// 未选中颜色
			mUnCheckedTintColor = attributeArray.getColor(
					5,
					getResources().getColor(
							R.color.radio_button_unselected_color));
			// endregion

		} finally {
			// Recycled in finally, so the TypedArray is released even if a read throws.
			attributeArray.recycle();
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();// 这个函数可以找到孩子
		// Listeners and backgrounds are applied here rather than in the constructor, because the
		// inflated children exist only now.
		getVisiableChilds();
		updateBackground();

	}

	/**
	 * 取得可见的项目
	 */
	private void getVisiableChilds() {
		if (mVisiableChilds == null)
			mVisiableChilds = new ArrayList<View>();
		else
			mVisiableChilds.clear();

		int count = super.getChildCount();
		for (int index = 0; index < count; index++) {
			// Every child must be a RadioButton, or this cast throws ClassCastException.
			RadioButton rb = (RadioButton) super.getChildAt(index);
			if (rb.getVisibility() == View.VISIBLE) {
				mVisiableChilds.add(rb);
			}
			// Hidden buttons get the listener too, so a button that becomes visible later only
			// needs the list and backgrounds rebuilt.
			rb.setOnCheckedChangeListener(this);// 所有button都加入监听
		}
	}

	/**
	 * 取得可见的项目的大小
	 */
	public int getVisiableChildCount() {
		// The list is null until the first scan, and that case counts as empty.
		return mVisiableChilds == null ? 0 : mVisiableChilds.size();
	}

	/**
	 * 可见项目的索引
	 * 
	 * @param child
	 * @return 找不到返回-1
	 */
	public int indexOfVisiableChild(View child) {
		return mVisiableChilds == null ? -1 : mVisiableChilds.indexOf(child);
	}

	/**
	 * 取得可见项目
	 * 
	 * @param index
	 */
	public View getVisiableChildAt(int index) {
		// An index outside 0 to getVisiableChildCount() - 1 throws from ArrayList.get.
		return mVisiableChilds == null ? null : mVisiableChilds.get(index);
	}

	/**
	 * 设置控件的颜色
	 * 
	 * @param tintColor
	 */

	public void setTintColor(int tintColor) {
		mTintColor = tintColor;
		// Rebuilds every visible background, because colours are fixed into the drawables when
		// they are created.
		updateBackground();
	}

	public void setTintColor(int tintColor, int textColor) {
		mTintColor = tintColor;
		mCheckedTextColor = textColor;
		updateBackground();
	}

	/**
	 * 设置未check的控件颜色
	 * 
	 * @param tintColor
	 * @param fillColor 未使用
	 */
	public void setUnCheckedTintColor(int tintColor, int fillColor) {
		mUnCheckedTintColor = tintColor;
		updateBackground();
	}

	/**
	 * 重新设置按钮的背影
	 */
	public void updateBackground() {
		// Clears the listener held by RadioGroup itself; callers' listeners are kept in
		// mCheckedChangeListener, which this call leaves alone.
		super.setOnCheckedChangeListener(null);

		if (mDrawableMap == null)
			mDrawableMap = new SparseArray<TransitionDrawable>();

		// With no visible children, for example before inflation finishes, the loop does nothing.
		int vcount = getVisiableChildCount();
		for (int index = 0; index < vcount; index++) {
			View child = getVisiableChildAt(index);
			updateBackground(child);

			// The last visible child gets no overlap margin (it may have had one as a middle
			// button); only the gaps between neighbours are overlapped.
			if (index == vcount - 1) {
				((LayoutParams) child.getLayoutParams()).setMargins(0, 0, 0, 0);
				break;// 把最后一个给跳过
			}

			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// Built from width, height and weight only, so any margins set earlier on this child
			// are replaced.
			RadioGroup.LayoutParams newLp = new RadioGroup.LayoutParams(params.width,
							params.height, params.weight);
			// Example with a 2 px border and three horizontal buttons: the first two get a right
			// margin of -2, so each following border is drawn over theirs, and the third gets 0.
			if (getOrientation() == HORIZONTAL) {
				newLp.setMargins(0, 0, -mMarginDp, 0);
			} else {
				newLp.setMargins(0, 0, 0, -mMarginDp);
			}
			child.setLayoutParams(newLp);
		}
	}

	/**
	 * 显示形状
	 * 
	 * @param v
	 */
	private void updateBackground(View v) {

		// Builds fresh drawables on every call, so colour and shape changes show only after a
		// rebuild.
		int selectedLayout = mLayoutSelector.getSelected();
		int unselectedLayout = mLayoutSelector.getUnselected();
		// 颜色
		ColorStateList csl = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_checked },// 未选中
				new int[] { android.R.attr.state_checked }// 选中
				},
				new int[] { mUnCheckedTextColor, mCheckedTextColor});
		((Button) v).setTextColor(csl);
		//创建动画，渐变的button
		Drawable checked = resources.getDrawable(selectedLayout).mutate();
		// mutate gives this button its own drawable state, so setting colours and radii leaves
		// other drawables loaded from the same resource unchanged.
		Drawable unchecked = resources.getDrawable(unselectedLayout).mutate();

		// 边框
		GradientDrawable shape = (GradientDrawable) checked;

		// Fill and stroke share the tint, so the checked border blends into the fill.
		shape.setColor(mTintColor);
		shape.setStroke(mMarginDp, mTintColor);
		
		// Both resources must be shape drawables, or these casts to GradientDrawable throw.
		GradientDrawable shapeUnCheck = (GradientDrawable) unchecked;
		shapeUnCheck.setStroke(mMarginDp, mTintColor);
		shapeUnCheck.setColor(mUnCheckedTintColor);

		// The button's position among the visible children picks the radii, and the same array
		// goes to all three shapes of this button.
		shape.setCornerRadii(mLayoutSelector.getChildRadii(v));
		shapeUnCheck.setCornerRadii(mLayoutSelector.getChildRadii(v));
		
		// 未选中时按下的半透明覆盖层
		GradientDrawable pressedUnchecked = (GradientDrawable) resources
				.getDrawable(unselectedLayout).mutate();
		pressedUnchecked.setStroke(mMarginDp, mTintColor);
		pressedUnchecked.setColor(mUnCheckedTintColor);
		pressedUnchecked.setCornerRadii(mLayoutSelector.getChildRadii(v));
		// This second setColor sets the final fill: the tint at alpha 50 of 255, drawn over the
		// unchecked shape by the LayerDrawable below to give the pressed look.
		pressedUnchecked.setColor(Color.argb(50, Color.red(mTintColor),
				Color.green(mTintColor), Color.blue(mTintColor)));

		LayerDrawable pressed = new LayerDrawable(new Drawable[] { shapeUnCheck,
				pressedUnchecked });
		Drawable[] arrayDrawable = new Drawable[] { shapeUnCheck,
				shape };
		// Layer 0 is unchecked and layer 1 checked. Each reverseTransition flips which layer the
		// drawable heads toward, starting with the checked layer, so each check change must flip
		// each affected button exactly once.
		TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);

		// 已选中的按钮直接显示选中状态; it is also the button a later check fades back, as
		// when it was checked in the layout XML before this group listened.
		if (((RadioButton) v).isChecked()) {
			transitionDrawable.reverseTransition(0);
			mLastCheckId = v.getId();
		}

		// States match in the order they are added: pressed-while-unchecked first, then the
		// wildcard, which would otherwise match every state and hide the pressed layer.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked,
				android.R.attr.state_pressed }, pressed);
		stateListDrawable.addState(StateSet.WILD_CARD, transitionDrawable);
												  
		// A rebuild stores a new entry under the same id, so later fades act on the drawable now
		// shown.
		mDrawableMap.put(v.getId(), transitionDrawable);
		v.setBackground(stateListDrawable);
	}

	/**
	 * 设置check后的样式
	 * 
	 * @param checkedId
	 *            check的id
	 */
	private void setupCheckedStyle(int checkedId) {
		// Example: after check(A) and then check(B), A's unchecked event has already flipped A and
		// set mLastCheckId to 0, so only B flips here. If the previous button's unchecked event
		// has not arrived yet, that button is flipped here instead, and its later event no longer
		// matches mLastCheckId and is ignored.
		TransitionDrawable drawable = mDrawableMap.get(checkedId);
		if (drawable != null)
			drawable.reverseTransition(200);

		if (mLastCheckId != 0) {
			TransitionDrawable dr = mDrawableMap.get(mLastCheckId);
			if (dr != null)
				dr.reverseTransition(200);
		}

		mLastCheckId = checkedId;

		// The listener hears only checks, never a button becoming unchecked.
		if (mCheckedChangeListener != null) mCheckedChangeListener.onCheckedChanged(this, mLastCheckId);
	}

	/**
	 * 执行View removed后的处理
	 */
	@Override
	public void onViewRemoved(View child) {
		// Rebuilds the visible list, so the remaining buttons get new end corners and margins.
		super.onViewRemoved(child);
		onChildVisibilityChanged();
	}

	/**
	 * 设置子控件的可见性
	 * 
	 * @param id
	 * @param visibility
	 */
	public void setVisibility(int id, int visibility) {
		// findViewById also matches this group's own id and any deeper descendant, not only direct
		// children.
		View v = findViewById(id);
		if (v == null) return;
		// 可见性未变时不做处理
		if (v.getVisibility() == visibility) return;
		v.setVisibility(visibility);
		onChildVisibilityChanged();
	}

	/**
	 * The order matters: the backgrounds read positions from the list that the first step
	 * rebuilds.
	 */
	private void onChildVisibilityChanged() {
		getVisiableChilds();
		updateBackground();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setOnCheckedChangeListener(
			RadioGroup.OnCheckedChangeListener listener) {
		// Stored here instead of in RadioGroup, so this class decides when the listener fires:
		// after the fades in setupCheckedStyle, and in check for a repeated id.
		mCheckedChangeListener = listener;
	}

	/**
	 * 选中已check的按钮依然激发事件
	 */
	@Override
	public void check(int id) {
		// A repeated id does not change any checked state, so the listener is called here directly
		// with the same id.
		if (id == mLastCheckId) {
			super.check(id);
			if (mCheckedChangeListener != null)
				mCheckedChangeListener.onCheckedChanged(this, mLastCheckId);
		} else {
			super.check(id);
		}
	}

	/**
	 * button选择时
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The newly checked side is handled, and setupCheckedStyle also fades the previous button.
		// An unchecked button is faded here only while it is still the last checked one (check of
		// another id or clearCheck unchecks it first), so no button flips twice.
		if (isChecked) {
			setupCheckedStyle(buttonView.getId());
		} else if (buttonView.getId() == mLastCheckId) {
			TransitionDrawable dr = mDrawableMap.get(mLastCheckId);
			if (dr != null)
				dr.reverseTransition(200);
			mLastCheckId = 0;
		}
	}

	/**
	 * 边框选择辅助函数
	 */
	private class LayoutSelector {
		final private int SELECTED_LAYOUT = R.drawable.radio_btn_checked;// 选中
		final private int UNSELECTED_LAYOUT = R.drawable.radio_btn_unchecked;// 未选中

		private float[] radii;
		private float r;
		/**
		 * 0.1 dp converted to pixels, used for the inner corners where neighbours meet.
		 */
		final private float r1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f,
					getResources().getDisplayMetrics());

		/**
		 * Each array holds an x and y radius for each corner in GradientDrawable order: top-left,
		 * top-right, bottom-right, bottom-left.
		 */
		private final float[] rLeft;
		private final float[] rRight;
		private final float[] rMiddle;
		private final float[] rDefault;
		private final float[] rTop;
		private final float[] rBot;

		/**
		 * -1 until the first call, so the first lookup always computes the radii.
		 */
		private int children = -1;
		private int child = -1;

		/**
		 * 设置r
		 * 
		 * @param r
		 */
		public LayoutSelector(float r) {
			this.r = r;
			// rLeft rounds the top-left and bottom-left corners for the first button of a row;
			// rTop rounds the top pair for the first button of a column.
			rLeft = new float[]{this.r, this.r, r1, r1, r1, r1, this.r, this.r};
			rRight = new float[]{r1, r1, this.r, this.r, this.r, this.r, r1, r1};
			rMiddle = new float[]{r1, r1, r1, r1, r1, r1, r1, r1};
			rDefault = new float[]{this.r, this.r, this.r, this.r, this.r, this.r, this.r, this.r};
			rTop = new float[]{this.r, this.r, this.r, this.r, r1, r1, r1, r1};
			rBot = new float[]{r1, r1, r1, r1, this.r, this.r, this.r, this.r};
		}

		/**
		 * 取得孩子数目
		 */
		private int getChildren() {
			return getVisiableChildCount();
		}

		/**
		 * 取得孩子索引
		 * 
		 * @param child
		 * @return 找不到返回-1
		 */
		private int getChildIndex(View child) {
			return indexOfVisiableChild(child);
		}

		/**
		 * 设置控件按钮的圆角
		 * 
		 * @param children
		 * @param child
		 */
		private void setChildRadii(int children, int child) {
			// Skips the work when count and index match the previous call; the arrays are never
			// written after construction, so returning the cached one is enough.
			if ((this.children == children) && (this.child == child)) {
				return;
			}
			this.children = children;
			this.child = child;
			// Example with three horizontal buttons: index 0 gets rLeft, 1 gets rMiddle and 2 gets
			// rRight, while a single button gets rDefault. An index of -1, for a view not in the
			// list, gets rMiddle whenever more than one button is visible.
			if (this.children == 1) {
				this.radii = rDefault;
			} else if (this.child == 0) {
				this.radii = (getOrientation() == HORIZONTAL ? rLeft : rTop);
			} else if (this.child == this.children - 1) {
				this.radii = (getOrientation() == HORIZONTAL ? rRight : rBot);
			} else {
				this.radii = rMiddle;
			}
		}

		/**
		 * 取得半径
		 * 
		 * @param child
		 *            孩子
		 */
		public float[] getChildRadii(View child) {
			// Reads the current visible list on every call, so it follows visibility changes once
			// that list is rebuilt.
			int children = getChildren();
			int childIndex = getChildIndex(child);
			setChildRadii(children, childIndex);
			return this.radii;
		}

		/**
		 * 选中时边框
		 */
		public int getSelected() {
			return SELECTED_LAYOUT;
		}

		/**
		 * 未选中时边框
		 */
		public int getUnselected() {
			return UNSELECTED_LAYOUT;
		}

	}

}
