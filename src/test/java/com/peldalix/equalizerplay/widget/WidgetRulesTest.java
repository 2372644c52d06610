/*
 * Checks the rules that VolumnBar and VerticalSeekBar keep whatever the finger does, on widgets
 * built directly and given a fixed size. Each widget's listener appends every reported value to
 * reported, and last() reads the latest one. The knob is driven with MainActivityTest's turn and
 * touch helpers, so its angles are counted from 130 degrees.
 */
package com.peldalix.equalizerplay.widget;

import static com.peldalix.equalizerplay.MainActivityTest.touch;
import static com.peldalix.equalizerplay.MainActivityTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import media.music.volume.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the knobs and the band sliders keep whatever the finger does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new list, so values never carry over between tests.
     */
    private final List<Float> reported = new ArrayList<>();

    private static void size(View view, int width, int height) {
        // Exact measure specs followed by layout give the widget its size without attaching it to
        // a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private VolumnBar knob(float progress) {
        VolumnBar knob = new VolumnBar(context);
        size(knob, 200, 200);
        // Progress is set before the listener is registered, so only values produced by touches
        // are recorded.
        knob.setProgress(progress);
        knob.setOnVolumnBarRotatedListener(reported::add);
        return knob;
    }

    private float last() {
        // Reading from an empty list throws, so calling this also asserts that something was
        // reported.
        return reported.get(reported.size() - 1);
    }

    @Test
    public void knobTurnsNoFurtherThanItsLargestSweep() {
        // 320 lies in the gap below the knob, past the largest sweep of 280.
        turn(knob(0.9f), 252, 320);
        assertEquals(1f, last(), 0f);
    }

    @Test
    public void knobRefusesAJumpOfMoreThanSixtyDegrees() {
        VolumnBar knob = knob(0);
        // A single move straight to a sweep of 100, 60 pixels from the centre, is inside the
        // button, yet the knob reports 0.
        double angle = Math.toRadians(130 + 100);
        touch(knob, MotionEvent.ACTION_MOVE, 100 + 60 * (float) Math.cos(angle), 100 + 60 * (float) Math.sin(angle));
        assertEquals(0f, last(), 0f);
        turn(knob, 0, 60);
        // Steps of 20 up to 60 are accepted, reporting 60/280.
        assertEquals(60 / 280f, last(), 1e-6f);
    }

    @Test
    public void knobIgnoresATouchOutsideItsButton() {
        VolumnBar knob = knob(0);
        // The button's radius is the knob's 100 less a spacing of 15.
        touch(knob, MotionEvent.ACTION_MOVE, 100 - 90, 100);
        // This point is about 100.5 pixels away, also outside the button.
        touch(knob, MotionEvent.ACTION_MOVE, 100 - 100, 100 - 10);
        assertTrue(reported.isEmpty());
    }

    @Test
    public void sliderKeepsItsProgressWithinItsTrack() {
        VerticalSeekBar slider = new VerticalSeekBar(context);
        // The thumb's drawable is set before sizing, as the thumb's bounds depend on it.
        slider.setThumbRes(R.drawable.ic_seekbar);
        size(slider, 40, 200);
        slider.setOnVSeekBarChangeListener(reported::add);
        // setProgress clamps its value into 0 to 1 and, as the empty list shows, notifies no
        // listener.
        slider.setProgress(1.5f);
        assertEquals(1f, slider.getProgress(), 0f);
        slider.setProgress(-0.5f);
        assertEquals(0f, slider.getProgress(), 0f);
        assertTrue(reported.isEmpty());

        touch(slider, MotionEvent.ACTION_DOWN, 20, 100);
        // y = 500 is below the 200-pixel track and clamps to 1; y = -50 is above it and clamps to
        // 0, which also becomes the progress.
        touch(slider, MotionEvent.ACTION_MOVE, 20, 500);
        assertEquals(1f, last(), 0f);
        touch(slider, MotionEvent.ACTION_MOVE, 20, -50);
        assertEquals(0f, last(), 0f);
        assertEquals(0f, slider.getProgress(), 0f);
    }

    @Test
    public void sliderThumbStandsWhereATouchReadsItsProgress() {
        VerticalSeekBar slider = new VerticalSeekBar(context);
        slider.setThumbRes(R.drawable.ic_seekbar);
        // Set before the slider has a height, as a screen does before its first layout.
        slider.setProgress(0.25f);
        size(slider, 40, 200);
        slider.setOnVSeekBarChangeListener(reported::add);
        // The thumb's private bounds are read by reflection. A touch at their centre must read
        // back 0.25, so the thumb stands where a touch reads its progress even when progress was
        // set before sizing.
        Rect thumb = ReflectionHelpers.getField(slider, "thumbBounds");
        touch(slider, MotionEvent.ACTION_DOWN, 20, thumb.exactCenterY());
        touch(slider, MotionEvent.ACTION_MOVE, 20, thumb.exactCenterY());
        assertEquals(0.25f, last(), 0.01f);
    }
}
