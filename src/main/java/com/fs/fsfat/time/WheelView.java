/*
 * Draws a picker column. currentItem is the selected adapter index, and during a drag scrollOffset
 * holds the pixel shift not yet turned into whole rows. onDraw draws the rows around currentItem
 * shifted by that offset. setCurrentItem is the only place the selection changes: it wraps or
 * clamps the index and notifies change listeners, which WheelMain uses to rebuild another wheel's
 * adapter. The public TEXT_SIZE field is read at measure and draw time and sets the row height.
 */
package com.fs.fsfat.time;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮控件：显示 WheelAdapter 的数据，中间一行为当前项，上下拖动按行切换
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小(px)，由 WheelMain 按屏幕高度设置 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/** 拖动中尚未换行的偏移(px) */
	private float scrollOffset = 0;
	private float lastY;
	private boolean isScrolling = false;

	private Paint itemPaint;
	private Paint centerPaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.parseColor("#9e9e9e"));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#bdbdbd"));
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// A selection past the end of a shorter list moves to the last item, e.g. item 30 with a
		// new 28-item adapter becomes 27. With an empty or null adapter, setCurrentItem returns
		// early and the selection is unchanged.
		if (currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}


	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；循环滚轮越界时回绕，否则限制在范围内。改变时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negative indexes in range, e.g. -1 with 12 items gives 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size, so five rows of 24 px text need 240 px plus padding.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits the longest label plus two digit widths of margin.
		int width = (int) (itemPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		centerPaint.setTextSize(TEXT_SIZE * 1.2f);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int count = adapter.getItemsCount();
		// One row beyond each visible edge is drawn, with i running from -3 to 3, so rows sliding
		// in during a drag are already there.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = (i == 0) ? centerPaint : itemPaint;
			float y = centerY + i * itemHeight + scrollOffset;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the average of ascent and descent centres the glyphs vertically on y.
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
		// The two lines frame the centre row, half a row above and below the middle.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	/**
	 * 向下拖动一行高度显示上一项，向上拖动一行高度显示下一项
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			if (getParent() != null) {
				// Stops scrolling parents from taking over the gesture once the wheel is touched.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// The cast truncates toward zero, e.g. an offset of 100 with 48 px rows gives 2 steps
			// and leaves 4 px. A downward (positive) drag moves to earlier items.
			int steps = (int) (scrollOffset / itemHeight);
			if (steps != 0) {
				scrollOffset -= steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			// A non-cyclic wheel at either end stops drifting past its first or last item.
			if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
					|| (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0))) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a leftover of more than half a row counts as one more step, e.g. 30 px
			// with 48 px rows; a smaller leftover snaps back.
			if (Math.abs(scrollOffset) > itemHeight / 2f) {
				setCurrentItem(currentItem - (scrollOffset > 0 ? 1 : -1));
			}
			scrollOffset = 0;
			invalidate();
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
