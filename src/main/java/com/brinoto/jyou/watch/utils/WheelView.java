/*
 * A vertical picker view. Touches go to a GestureDetector with a WheelGestureListener, animation
 * messages go to a WheelScrollHandler, and position changes go through doScroll and justify.
 * doScroll turns pixel drags into item changes and tells the changing listeners through
 * changeItem, while startScrolling and finishScrolling each report the start or end of a scroll
 * once. onDraw paints the current row bold and dark between two lines, with its neighbours above
 * and below. Cyclic mode wraps the indices; otherwise the wheel stops at the ends.
 */
package com.brinoto.jyou.watch.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical picker. currentItem is the row nearest the centre line; scrollingOffset (at most half a
 * row either way) is how far the rows are drawn below their rest place while a drag or fling runs.
 */
public class WheelView extends View {
	/**
	 * The number of rows the measured height is sized for.
	 */
	private static final int VISIBLE_ITEMS = 5;

	WheelAdapter adapter;
	int currentItem;
	boolean isCyclic;
	int scrollingOffset;
	boolean isScrollingPerformed;
	int lastScrollY;
	Scroller scroller;
	Handler animationHandler = new WheelScrollHandler(this);
	private GestureDetector gestureDetector;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	private List changingListeners = new ArrayList();
	private List scrollingListeners = new ArrayList();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFFAAAAAA);
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(0xFF333333);
		currentPaint.setFakeBoldText(true);
		// A row is twice the text size: 20 sp at a scale of 2 gives 40 px text and 80 px rows.
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		// With long-press off, a finger held still before moving still scrolls the wheel.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the offset is reset; currentItem keeps its old value.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Wraps any index: -1 with 12 items gives (-1 % 12 + 12) % 12 = 11. Without cycling,
			// an out-of-range index is ignored.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Any half-finished drag offset is dropped, so the chosen row sits exactly on the centre
		// line.
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	int getItemHeight() {
		return itemHeight;
	}

	void clearMessages() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(1);
	}

	void setNextMessage(int what) {
		// Removing both kinds before sending keeps at most one of these messages queued.
		clearMessages();
		animationHandler.sendEmptyMessage(what);
	}

	void startScrolling() {
		// The flag makes listeners hear the start only once per scroll, until finishScrolling
		// clears it.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (Iterator it = scrollingListeners.iterator(); it.hasNext();) {
				((OnWheelScrollListener) it.next()).onScrollingStarted(this);
			}
		}
	}

	void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (Iterator it = scrollingListeners.iterator(); it.hasNext();) {
				((OnWheelScrollListener) it.next()).onScrollingFinished(this);
			}
		}
		invalidate();
	}

	// A positive delta moves the rows down, towards the earlier items.
	void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Example with 40 px rows: at currentItem 3 and offset 0, a delta of 50 makes the offset
		// 50, steps round(1.25) = 1, pos 2, and the offset 50 - 40 = 10. Non-cyclic at item 0, a
		// delta of 30 gives steps 1 and pos -1, which is clamped to 0, so steps becomes 0. The
		// offset of 30 is then cut to 20, so the wheel stretches at most half a row past an end.
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else {
			pos = Math.max(0, Math.min(count - 1, pos));
			steps = currentItem - pos;
		}
		scrollingOffset -= steps * itemHeight;
		scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
		changeItem(pos);
		invalidate();
	}

	// currentItem is already the nearest row, so snapping only brings the offset back to 0.
	void justify() {
		if (adapter == null) {
			return;
		}
		// lastScrollY restarts at 0 together with the scroller below, which begins at y 0.
		lastScrollY = 0;
		if (scrollingOffset != 0) {
			// Eases from 0 to scrollingOffset over 300 ms; message 1 passes the animation on to
			// animationHandler.
			scroller.startScroll(0, 0, 0, scrollingOffset, 300);
			setNextMessage(1);
		} else {
			// With nothing to ease back, the scroll ends now and the scrolling listeners hear it.
			finishScrolling();
		}
	}

	private void changeItem(int index) {
		// Listeners hear only real changes, with the old and new index; setting the same index
		// again is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (Iterator it = changingListeners.iterator(); it.hasNext();) {
				((OnWheelChangedListener) it.next()).onChanged(this, old, index);
			}
		}
	}

	private String itemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			// A null row is left empty by onDraw, which is how nothing appears past a non-cyclic
			// end.
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a parent such as a scroll view from taking over the vertical drag once it
			// starts on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The wheel snaps to the nearest row only when the detector handles neither the up nor the
		// cancel; when it reports a handled up, for example a fling, no snap starts here.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		// Always returns true so the view keeps getting the rest of the gesture, even with no
		// adapter.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// The width leaves room for the longest item plus two more digits: length 2 gives four
		// widths of "0", and with no adapter a length of 2 is assumed.
		int width = (int) (currentPaint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Moves the baseline so the text is centred on each row's middle; ascent is negative and
		// descent positive.
		float baseline = -(currentPaint.ascent() + currentPaint.descent()) / 2f;
		// Draws one row beyond each visible edge: a 200 px view with 40 px rows gives rows = 3, so
		// 7 rows are drawn and partly shown rows appear while the offset moves them.
		int rows = getHeight() / itemHeight / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			String text = itemText(currentItem + i);
			if (text != null) {
				canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + baseline,
						i == 0 ? currentPaint : itemPaint);
			}
		}
		// The two lines frame the centre row, which is the row drawn with currentPaint.
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, itemPaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, itemPaint);
	}
}
