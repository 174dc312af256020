package com.dalvevio.weswitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker drawing the items of a WheelAdapter, the current one in the middle between two
 * lines. Dragging moves the current item one step per item height; a cyclic wheel wraps from the
 * last item to the first and back. Every change of the current item is reported to the changing
 * listeners.
 */
public class WheelView extends View {
	/** Rows drawn: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Text drawn after the current item; null for none. */
	String label;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;
	/** How far the finger has moved the items from their resting place, under half an item. */
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
		itemHeight = (int) (textPaint.getTextSize() * 2);
	}

	/**
	 * Replaces the items; the current index is kept, so a new adapter of the same length shows
	 * the same position.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item. Outside 0..count-1 a cyclic wheel wraps the index (60 on a 60-item wheel
	 * is 0); any other wheel ignores it. Listeners hear of a change only.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private boolean canStep(int step) {
		int next = currentItem + step;
		return cyclic || next >= 0 && next < getItemsCount();
	}

	private float labelWidth() {
		return label == null ? 0 : textPaint.measureText(label) + itemHeight / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		int width = (int) (textPaint.measureText("0") * (length + 2) + labelWidth())
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float labelWidth = labelWidth();
		float textX = (getWidth() - labelWidth) / 2;
		float centerY = getHeight() / 2f;
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1 && count > 0; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + offset + i * itemHeight;
			// Rows fade towards the edges.
			float distance = Math.min(Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1)), 1);
			textPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
			canvas.drawText(text, textX, y + baseline, textPaint);
		}
		textPaint.setAlpha(255);
		if (label != null) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, getWidth() - labelWidth, centerY + baseline, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		float half = itemHeight / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Moving the finger down brings the earlier items to the middle.
			while (offset > itemHeight / 2f && canStep(-1)) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f && canStep(1)) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			if (offset > 0 && !canStep(-1) || offset < 0 && !canStep(1)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
