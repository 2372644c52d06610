/*
 * Drives the flip between the two faces through a launched MainActivity, first with the face
 * buttons and then with horizontal drags in touch mode. Each test gets a fresh activity from
 * MainActivityTest.launch. flipBy and drag advance the main looper's clock, so the animations have
 * run before the visibility checks. The shared helpers touch and assertFrontShown come from
 * MainActivityTest.
 */
package com.coding.rotate3d;

import static com.peldalix.equalizerplay.MainActivityTest.assertFrontShown;
import static com.peldalix.equalizerplay.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.peldalix.equalizerplay.MainActivity;
import com.peldalix.equalizerplay.MainActivityTest;

import java.time.Duration;

import media.music.volume.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flip between the sound-effect face and the equalizer face. */
@RunWith(RobolectricTestRunner.class)
public class Rotate3DViewTest {

    private final MainActivity activity = MainActivityTest.launch();
    private final Rotate3DView rotate3dView = activity.findViewById(R.id.rotate3dView);

    private void flipBy(int id) {
        activity.findViewById(id).performClick();
        // The extra 100 ms past the view's own animation duration lets the last frame and its end
        // callbacks run before the faces are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rotate3dView.getAnimationDuration() + 100));
    }

    @Test
    public void equalizerButtonFlipsToTheBackFaceAndBackButtonReturns() {
        flipBy(R.id.ivEqualizer);
        assertFrontShown(activity, false);
        flipBy(R.id.ivBack);
        assertFrontShown(activity, true);
    }

    private void drag(View face, float fraction) {
        // The drag starts 1 pixel from the left edge and 2 from the top and moves right by the
        // given fraction of the face's width. A fraction of 0.3 ends short of half the width, and
        // 0.6 ends past it.
        float y = 2;
        touch(face, MotionEvent.ACTION_DOWN, 1, y);
        touch(face, MotionEvent.ACTION_MOVE, 1 + fraction * face.getWidth(), y);
        touch(face, MotionEvent.ACTION_UP, 1 + fraction * face.getWidth(), y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dragPastHalfTheWidthShowsTheBackAndAShortOneSpringsBack() {
        // Drags only turn the faces once touch mode is on.
        rotate3dView.setTouchMode(true);
        // Index 0 of getRotate3DView is the front face and index 1 is the back, as the visibility
        // checks show.
        View front = rotate3dView.getRotate3DView()[0];
        View back = rotate3dView.getRotate3DView()[1];
        drag(front, 0.3f);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());
        // The second drag starts again on the front face, which the short drag left visible.
        drag(front, 0.6f);
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    @Test
    public void aDragSegmentHoldsItsTurnOnceItHasRun() {
        rotate3dView.setTouchMode(true);
        View front = rotate3dView.getRotate3DView()[0];
        touch(front, MotionEvent.ACTION_DOWN, 1, 2);
        // No ACTION_UP follows, so only the move segment's animation runs, with no spring-back or
        // finishing turn.
        touch(front, MotionEvent.ACTION_MOVE, 1 + 0.3f * front.getWidth(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The screen drawn after the segment has run is where a view lets go of an ended turn.
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // After a full draw pass, the view still holds an animation, so the segment's turn is kept
        // rather than dropped.
        assertNotNull(rotate3dView.getAnimation());
    }
}
