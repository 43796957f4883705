/*
 * Scrolling single-column picker that shows a list of strings three rows at a time and treats the
 * middle row as the selection. setData fills a vertical LinearLayout with a blank row, the items,
 * and another blank row, each row twice the font height, so the first and last items can reach the
 * middle. Scrolling recolors the row under the middle, and after a finger lift a posted task waits
 * for scrolling to stop, snaps to a row boundary and reports the change to the listener.
 * setPosition and the scroll handlers use the row container that setData creates, so setData comes
 * first.
 */
package com.cyvolia.xnpa.components.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.supports.Utils;

import java.util.ArrayList;
import java.util.List;

public class SimplePickerView extends ScrollView {
	// 预设的数字选择
	public static final List<String> PRESET_YEAR = initPresetNumber(1900, 2100);
	public static final List<String> PRESET_MONTH = initPresetNumber(1, 12, "%02d");
	public static final List<String> PRESET_DAY_31 = initPresetNumber(1, 31, "%02d");
	public static final List<String> PRESET_DAY_30 = initPresetNumber(1, 30, "%02d");
	public static final List<String> PRESET_DAY_29 = initPresetNumber(1, 29, "%02d");
	public static final List<String> PRESET_DAY_28 = initPresetNumber(1, 28, "%02d");
	public static final List<String> PRESET_HOUR = initPresetNumber(0, 23, "%02d");
	public static final List<String> PRESET_MINUTE = initPresetNumber(0, 59, "%02d");
	public static final List<String> PRESET_SECOND = initPresetNumber(0, 59, "%02d");

	/**
	 * Receives the old and new selected index once scrolling has settled after a touch.
	 */
	public interface OnScrollPositionChangedListener {
		void onScrollPositionChanged(SimplePickerView pickerView, int oldPosition, int newPosition);
	}

	private Context context;
	private LinearLayout mTextGroup;
	private List<String> mData;

	private int mTextHeight;// 子view的高度
	private int mWrapContentHeight;
	private float mTextSize;
	private int mLineColor = -1;
	private int mSelectedTextColor = -1;
	private int mNormalTextColor = -1;
	/**
	 * Index of the item in the middle row; onScrollChanged recomputes it from the scroll offset
	 * and setPosition writes it directly.
	 */
	private int position;
	private int scrollY;
	/**
	 * Last index onScrollChanged recolored for, so rows are repainted only when the rounded index
	 * changes; -1 forces the first pass.
	 */
	private int tempPosition = -1;
	private int mWidth;
	private int mHeight;
	/**
	 * Index last reported to the listener, used to suppress callbacks when a scroll settles back
	 * on the same item.
	 */
	private int mOldPosition = 0;
	private OnScrollPositionChangedListener mOnPositionChangedListener;
	private Paint mLinePaint;

	public SimplePickerView(Context context) {
		this(context, null);
	}

	public SimplePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimplePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setOverScrollMode(View.OVER_SCROLL_NEVER);// 去除顶部和底部渐变阴影
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PickerView, defStyleAttr, 0);
		try {
			// Text size comes from the attribute, defaulting to 25 px, multiplied by
			// Utils.getFontScaleRatio(); the same size is reused for every row.
			mTextSize = (float) (ta.getDimension(R.styleable.PickerView_scroll_item_text_size, 25) * Utils.getFontScaleRatio());
			mLineColor = ta.getColor(R.styleable.PickerView_lineColor, -1);// 上下分割线颜色
			mSelectedTextColor = ta.getColor(R.styleable.PickerView_scroll_item_text_color_selected, -1);// 滑动后选中的颜色
			mNormalTextColor = ta.getColor(R.styleable.PickerView_scroll_item_text_color_normal, -1);// 普通颜色
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
			// A throwaway TextView measures the font: one unit h is the metrics' bottom minus top,
			// each row is 2h and the whole view 6h, i.e. three rows.
			mTextHeight = (int) (fontMetrics.bottom - fontMetrics.top);
			mWrapContentHeight = mTextHeight * 6;
		} finally {
			ta.recycle();
		}
	}

	public void setOnPositionChangedListener(OnScrollPositionChangedListener listener) {
		mOnPositionChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures the row container before the size below overrides its own.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = measureWidth(widthMeasureSpec);
		// Height is always three rows, whatever the parent asks for.
		mHeight = mWrapContentHeight;
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds the offset to the nearest row of 2h pixels: with h = 30, t = 29 gives 59 / 60 = 0
		// and t = 31 gives 61 / 60 = 1.
		position = (t + mTextHeight) / (mTextHeight * 2);// 当前选中position
		if (tempPosition != position) {
			int childCount = mTextGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TextView textView = (TextView) mTextGroup.getChildAt(i);
				// Child i + 1 holds item i because of the leading blank row.
				if (position + 1 == i) {
					textView.setTextColor(mSelectedTextColor == -1 ? getResources().getColor(android.R.color.holo_blue_dark) : mSelectedTextColor);
				} else {
					textView.setTextColor(mNormalTextColor == -1 ? getResources().getColor(android.R.color.darker_gray) : mNormalTextColor);
				}
			}
		}
		tempPosition = position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Remembered so the delayed task can tell whether the view is still moving.
			scrollY = getScrollY();
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					// An offset unchanged since the last check means the scroll has stopped;
					// otherwise the task reposts itself until it does.
					if (scrollY == getScrollY()) {
						// Snaps to the nearer multiple of 2h: with h = 30, offset 100 leaves 40
						// and goes up to 120, offset 80 leaves 20 and goes back to 60.
						int remainder = scrollY % (mTextHeight * 2);
						if (remainder > mTextHeight) {
							smoothScrollTo(0, (int) (scrollY - remainder + mTextHeight * 2));
						} else {
							smoothScrollTo(0, (int) (scrollY - remainder));
						}

						// Uses the index onScrollChanged computed from the offset before this
						// snap.
						int position = getPosition();
						if (position != mOldPosition && null != mOnPositionChangedListener) {
							mOnPositionChangedListener.onScrollPositionChanged(SimplePickerView.this, mOldPosition, position);
						}
						mOldPosition = position;
					} else {
						scrollY = getScrollY();
						SimplePickerView.this.post(this);
					}
				}
			}, 30);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		// Only a third of the fling speed is passed on, so flings travel shorter.
		super.fling(velocityY / 3);
	}

	/* 设置数据 */
	public void setData(List<String> list) {
		// The list must not be null, since init reads its size; the rows are rebuilt and the
		// selection reset to the first item.
		mData = list;
		init();
	}

	/* 获取数据列表 */
	public List<String> getData() {
		return mData;
	}

	/* 设置选中某一项 */
	public void setPosition(final int position) {
		this.position = position;
		// Posted so the scroll runs once layout has given the rows their size.
		post(new Runnable() {
			@Override
			public void run() {
				if (position == 0) {
					// Offset 1 still rounds to index 0 in onScrollChanged for any row height.
					smoothScrollTo(0, 1);
				} else {
					smoothScrollTo(0, SimplePickerView.this.position * (mTextHeight * 2));
				}
				int childCount = mTextGroup.getChildCount();
				for (int i = 0; i < childCount; i++) {
					TextView textView = (TextView) mTextGroup.getChildAt(i);
					if (position + 1 == i) {
						textView.setTextColor(mSelectedTextColor == -1 ? getResources().getColor(android.R.color.holo_blue_dark) : mSelectedTextColor);
					} else {
						textView.setTextColor(mNormalTextColor == -1 ? getResources().getColor(android.R.color.darker_gray) : mNormalTextColor);
					}
				}
				// Marking the index as reported keeps the next settle from firing the listener for
				// this programmatic change.
				mOldPosition = position;
			}
		});
	}

	/* 获取选中项数据的下标 */
	public int getPosition() {
		return position;
	}

	/* 获取选中项的数据 */
	public String getValue() {
		// Null when no data was set or the index is outside the list.
		if (null == mData) {
			return null;
		}
		return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
	}

	private void init() {
		// Reuses the container on later calls, so the ScrollView keeps exactly one child.
		if (mTextGroup != null) {
			mTextGroup.removeAllViews();
		} else {
			mTextGroup = new LinearLayout(context);
			mTextGroup.setOrientation(LinearLayout.VERTICAL);
			mTextGroup.setGravity(Gravity.CENTER);
			addView(mTextGroup);
		}

		mTextGroup.addView(createTextView(""));// 前面添加一个空view
		for (int i = 0; i < mData.size(); i++) {
			mTextGroup.addView(createTextView("" + mData.get(i)));
		}
		mTextGroup.addView(createTextView(""));// 后面添加一个空view

		// The background draws the two lines framing the middle row; with a height of 6h, mHeight
		// / 2 ± h puts them at 2h and 4h, the edges of the second row.
		setBackgroundDrawable(new Drawable() {

			@Override
			public void setColorFilter(ColorFilter colorFilter) {

			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			@Override
			public void draw(Canvas canvas) {
				// 画上下两条线
				canvas.drawLine(mWidth * 0.1f, mHeight / 2 - mTextHeight, mWidth * 0.9f, mHeight / 2 - mTextHeight, mLinePaint);
				canvas.drawLine(mWidth * 0.1f, mHeight / 2 + mTextHeight, mWidth * 0.9f, mHeight / 2 + mTextHeight, mLinePaint);
			}
		});

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(1);
		mLinePaint.setColor(mLineColor == -1 ? getResources().getColor(android.R.color.holo_blue_dark) : mLineColor);

		// Resets scroll and colors for the new rows.
		setPosition(0);
	}

	private TextView createTextView(String txt) {
		TextView textView = new TextView(context);
		textView.setText(txt);
		textView.setTextColor(mNormalTextColor == -1 ? getResources().getColor(android.R.color.darker_gray) : mNormalTextColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// Each row is 2h tall, matching the step used by the rounding in onScrollChanged and the
		// snapping after a touch.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTextHeight * 2);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * 设置控件宽度
	 */
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		// For wrap_content the width reuses the six-unit height, so the view comes out square.
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {// wrap_content
			return mWrapContentHeight;// 设置默认大小
		} else {
			// exactly
			return MeasureSpec.getSize(measureSpec);
		}
	}

	/**
	 * Builds the inclusive range min..max as plain decimal strings, so 1900 to 2100 gives 201
	 * entries.
	 */
	private static final List<String> initPresetNumber(int min, int max) {
		List<String> list = new ArrayList<String>();
		for (int i = min; i <= max; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	/**
	 * Same inclusive range, each number passed through format.
	 */
	private static final List<String> initPresetNumber(int min, int max, String format) {
		List<String> list = new ArrayList<String>();
		for (int i = min; i <= max; i++) {
			list.add(String.format(format, i));
		}
		return list;
	}
}
