package device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Device stand-in: the visualizer's capture sizes and rate are a phone's, 128..1024 samples at
 * up to 20 captures a second (in millihertz).
 */
@Implements(Visualizer.class)
public class PhoneVisualizer extends ShadowVisualizer {

    @Implementation
    public static int[] getCaptureSizeRange() {
        // Fixed here; real devices report their own.
        return new int[]{128, 1024};
    }

    @Implementation
    public static int getMaxCaptureRate() {
        return 20000;
    }
}
