/*
 * Exercises three view classes on Robolectric's application context without an activity: the wheel
 * picker's cyclic wrap, the round progress bar's drawn text, and the skin adapter's check mark on
 * reused cells.
 */
package com.dalvevio.weswitch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dalvevio.weswitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest {

	/** SetAlarm sets the stop minute to now + 2, which is 60 or 61 near the full hour. */
	@Test
	public void cyclicWheelWrapsAndReportsTheChange() {
		WheelView mins = new WheelView(RuntimeEnvironment.getApplication(), null);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		// Cyclic mode makes out-of-range items wrap instead of being clamped.
		mins.setCyclic(true);
		final List<String> changes = new ArrayList<String>();
		mins.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		mins.setCurrentItem(58);
		// With 60 items, 61 wraps to 1, and the listener reports 58>1.
		mins.setCurrentItem(61);
		assertEquals(1, mins.getCurrentItem());
		assertEquals("[0>58, 58>1]", changes.toString());
	}

	/** ConfigurationActivity's timer thread counts on to 101. */
	@Test
	public void roundProgressStopsAtHundred() {
		RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication(), null);
		// The layout gives the view a size before drawing.
		bar.layout(0, 0, 200, 200);
		// 101 is beyond 100, and the drawn text reads 100%, so the shown value is capped.
		bar.setProgress(101);
		final List<String> texts = new ArrayList<String>();
		// The Canvas subclass records each string passed to drawText.
		bar.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		assertTrue(texts.toString(), texts.contains("100%"));
	}

	/** SkinSettingActivity's thumbnails: a recycled cell that showed the mark hides it at an unmarked position. */
	@Test
	public void recycledSkinCellHidesTheMark() {
		MenuImageAdapter2 skins = new MenuImageAdapter2(RuntimeEnvironment.getApplication(),
				new Integer[] {R.drawable.p1, R.drawable.p2}, new Integer[] {1, 0});
		View cell = skins.getView(0, null, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.xuanzegou).getVisibility());
		// Cell is reused for the unmarked position, so getView must set the mark's visibility
		// every time.
		assertEquals(View.INVISIBLE, skins.getView(1, cell, null).findViewById(R.id.xuanzegou).getVisibility());
	}
}
