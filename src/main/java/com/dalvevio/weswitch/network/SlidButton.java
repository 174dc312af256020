/*
 * A toggle switch view drawn from three bitmaps: an "on" background picked by the stored skin
 * index, an "off" background, and a sliding knob. Touch events set the drag state and finger
 * position, and onDraw places the knob from that state. On release, the new state is decided by
 * which half of the background the finger is in. The listener is told only when the state actually
 * changed.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.view.SystemSetting;

public class SlidButton extends View implements View.OnTouchListener {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	/**
	 * Current on/off state; setswitchstate changes it directly, with no redraw and no listener
	 * call.
	 */
	private boolean nowChoose = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP; while it is set, the knob follows nowX instead of
	 * resting at an end.
	 */
	private boolean onSlip = false;
	private float downX;
	private float nowX;
	/**
	 * Set once a listener is registered; it guards the listener call in onTouch.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener changedLis;

	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;
	private Rect btn_on;
	private Rect btn_off;
	private SharedPreferences sp;
	private int skin_id = 0;
	private Context context;

	public SlidButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		sp = context.getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		// The skin index is read from "pifu_id" in "loginSp", defaulting to 0, and it indexes
		// SystemSetting.SKIN_tog, so the stored value must lie within that array.
		skin_id = sp.getInt("pifu_id", 0);
		bg_on = BitmapFactory.decodeResource(getResources(), SystemSetting.SKIN_tog[skin_id]);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.tog_off);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.tog);

		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		// Only the left edges of btn_on and btn_off are used in onDraw: 0 for off, and the off
		// background's width for on.
		btn_off = new Rect(bg_off.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());

		setOnTouchListener(this);
	}

	public void setswitchstate(boolean state) {
		nowChoose = state;
	}

	public boolean getswitchstate() {
		return nowChoose;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		if (nowChoose) {
			canvas.drawBitmap(bg_on, matrix, paint);
			if (onSlip) {
				// 是否是在滑动状态,
				if (nowX >= bg_on.getWidth()) {
					// Centers the knob on the finger, capped at the background's right edge.
					// Example: with a background 100 wide and a knob 40 wide, a finger at 120
					// gives 100 - 20 = 80, which the clamp below lowers to 60.
					x = bg_on.getWidth() - slip_btn.getWidth() / 2;
				} else {
					x = nowX - slip_btn.getWidth() / 2;
				}
			} else {

				// Resting in the on state, x starts at the background width (for example 100) and
				// the clamp moves it to 60, so the knob sits at the right end.
				x = btn_off.left;
			}
		} else {
			canvas.drawBitmap(bg_off, matrix, paint);
			if (onSlip) {
				// 是否是在滑动状态,
				if (nowX >= bg_on.getWidth()) {
					x = bg_on.getWidth() - slip_btn.getWidth() / 2;
				} else {
					x = nowX - slip_btn.getWidth() / 2;
				}
			} else {

				x = btn_on.left;
			}
		}

		// 对滑动进行异常处理
		if (x < 0) {
			// Keeps the knob inside the on background's width even when the off bitmap is drawn;
			// with widths 100 and 40, x stays within 0 to 60.
			x = 0;
		} else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
			x = bg_on.getWidth() - slip_btn.getWidth();
		}

		canvas.drawBitmap(slip_btn, x, 0, paint);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		// 滑动
		case MotionEvent.ACTION_MOVE:

			// Moves only reach the redraw below; nowX keeps the position where the finger went
			// down.
			break;
		// 按下
		case MotionEvent.ACTION_DOWN:
			// A press outside the on background's bounds returns false with no state change and no
			// redraw.
			if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		// 松开
		case MotionEvent.ACTION_UP:

			onSlip = false;
			boolean lastChoose = nowChoose;
			// The release point decides the state. With a background 100 wide, x at 50 or more
			// turns it on; the width is halved with integer division.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowChoose = true;
			} else {
				nowChoose = false;
			}

			if (isChgLsnOn && lastChoose != nowChoose) {
				changedLis.OnChanged(nowChoose);
			}

			break;
		default:
			break;
		}

		// Every event that gets this far triggers a redraw and is reported as consumed.
		invalidate();
		return true;
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		changedLis = l;
	}

}
