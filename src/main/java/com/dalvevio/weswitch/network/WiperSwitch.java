/*
 * Draws a two-state slide switch from three bitmaps and flips it each time a finger lifts. init
 * loads the images once and picks the on-background by a skin index read from shared preferences.
 * onTouch updates nowX and nowStatus and tells the listener. onDraw turns those two fields into a
 * background choice and a thumb position. setChecked sets the same fields without calling the
 * listener.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.view.SystemSetting;

public class WiperSwitch extends View implements View.OnTouchListener {

    private Bitmap bg_off, bg_on, slipper_btn;
    /**
     * nowX is the thumb's reference position in pixels; onTouch treats exactly 0 as off when
     * deciding which way to flip.
     */
    private float nowX, downX;
    /**
     * When true, onDraw centres the thumb on nowX instead of snapping it to an end.
     */
    private boolean onSlip = false;
    private boolean nowStatus = false;
    private OnChangedListener listener;
    private SharedPreferences sp;
    private int skin_id = 0;

    public WiperSwitch(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    public void init() {

        // Mode 0 is Context.MODE_PRIVATE. The stored int indexes SystemSetting.SKIN_tog, so a
        // value outside that array's range throws here.
        sp = context.getSharedPreferences("loginSp", 0);
        skin_id = sp.getInt("pifu_id", 0);
        bg_on = BitmapFactory.decodeResource(getResources(),
                SystemSetting.SKIN_tog[skin_id]);
        bg_off = BitmapFactory.decodeResource(getResources(),
                R.drawable.tog_off);
        slipper_btn = BitmapFactory.decodeResource(getResources(),
                R.drawable.tog);
        setOnTouchListener(this);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;
        // The background switches at the midpoint of the on image: with a 100 px wide image, nowX
        // 49 draws bg_off and 50 draws bg_on.
        if (nowX < (bg_on.getWidth() / 2)) {
            canvas.drawBitmap(bg_off, matrix, paint);
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);
        }

        if (onSlip) {
            if (nowX >= bg_on.getWidth())
                x = bg_on.getWidth() - slipper_btn.getWidth() / 2;
            else
                x = nowX - slipper_btn.getWidth() / 2;
        } else {
            // Snapped positions: with a 100 px background and a 40 px thumb, on puts the thumb's
            // left edge at 60 and off puts it at 0.
            if (nowStatus == true) {
                x = bg_on.getWidth() - slipper_btn.getWidth();
            } else {
                x = 0;
            }
        }

        // The clamp keeps the whole thumb inside the background, so x stays in [0, 60] for the
        // sizes above.
        if (x < 0)
            x = 0;
        else if (x > bg_on.getWidth() - slipper_btn.getWidth())
            x = bg_on.getWidth() - slipper_btn.getWidth();

        canvas.drawBitmap(slipper_btn, x, 0, paint);
    }

    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger lift changes state; other actions just redraw. Returning true consumes
        // the down event, which the view needs in order to keep receiving the gesture through
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onSlip = false;
            // The flip depends on the stored position, not the touch location: at 0 the switch
            // turns on and nowX moves to the right end, and any other value turns it off.
            if (nowX == 0) {
                nowStatus = true;
                nowX = bg_on.getWidth() - slipper_btn.getWidth();

            } else {
                nowStatus = false;
                nowX = 0;
            }

            if (listener != null) {
                listener.OnChanged(WiperSwitch.this, nowStatus);
            }
        }
        invalidate();
        return true;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Changes state without calling the listener or invalidate; because nowX becomes non-zero when
     * checked, the next lift turns the switch off.
     */
    public void setChecked(boolean checked) {
        if (checked)
            nowX = bg_off.getWidth();
        else
            nowX = 0;
        nowStatus = checked;
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

}
