package net.calmera.bookend.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.calmera.bookend.R;

/**
 * セグメント切替 (RadioButtonを枠でつないだ切替スイッチ)
 * The first and last segments get the rounded outer corners; the checked one is filled with the
 * tint colour and shows the checked text colour. Attributes: sc_border_width, sc_corner_radius,
 * sc_tint_color, sc_unchecked_tint_color, sc_checked_text_color.
 */
public class SegmentedGroup extends RadioGroup {
	private int mBorderWidth;
	private float mCornerRadius;
	private int mTintColor;
	private int mUncheckedTintColor;
	private int mCheckedTextColor;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mBorderWidth = res.getDimensionPixelSize(R.dimen.radio_button_stroke_border);
		mCornerRadius = res.getDimension(R.dimen.radio_button_conner_radius);
		mTintColor = res.getColor(R.color.radio_button_selected_color);
		mUncheckedTintColor = res.getColor(R.color.radio_button_unselected_color);
		mCheckedTextColor = mUncheckedTintColor;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
			try {
				mBorderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_sc_border_width, mBorderWidth);
				mCornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius, mCornerRadius);
				mTintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, mTintColor);
				mUncheckedTintColor = a.getColor(R.styleable.SegmentedGroup_sc_unchecked_tint_color, mUncheckedTintColor);
				mCheckedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color, mCheckedTextColor);
			} finally {
				a.recycle();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * 各セグメントの背景と文字色を位置に合わせて設定し直す
	 */
	private void updateBackground() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) continue;
			child.setBackground(createBackground(cornerRadii(i == 0, i == count - 1)));
			((RadioButton) child).setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { mCheckedTextColor, mTintColor }));

			// Neighbouring borders overlap, so the line between two segments is as thick as the
			// outer one.
			if (i > 0) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				if (getOrientation() == HORIZONTAL) {
					lp.leftMargin = -mBorderWidth;
				} else {
					lp.topMargin = -mBorderWidth;
				}
				child.setLayoutParams(lp);
			}
		}
	}

	/**
	 * top-left, top-right, bottom-right, bottom-left (x, y pairs) for GradientDrawable
	 */
	private float[] cornerRadii(boolean first, boolean last) {
		float r = mCornerRadius;
		float startR = first ? r : 0;
		float endR = last ? r : 0;
		if (getOrientation() == HORIZONTAL) {
			return new float[] { startR, startR, endR, endR, endR, endR, startR, startR };
		}
		return new float[] { startR, startR, startR, startR, endR, endR, endR, endR };
	}

	private StateListDrawable createBackground(float[] radii) {
		GradientDrawable checked = new GradientDrawable();
		checked.setColor(mTintColor);
		checked.setStroke(mBorderWidth, mTintColor);
		checked.setCornerRadii(radii);

		GradientDrawable unchecked = new GradientDrawable();
		unchecked.setColor(mUncheckedTintColor);
		unchecked.setStroke(mBorderWidth, mTintColor);
		unchecked.setCornerRadii(radii);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[] {}, unchecked);
		return background;
	}
}
