/*
 * Android asks the device's effect engine; here the level range is fixed.
 */
package device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Device stand-in: the equalizer's band levels range over -1500..1500 millibels, as a phone's do.
 */
@Implements(Equalizer.class)
public class PhoneEqualizer extends ShadowEqualizer {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.equals(PhoneAudioEffect.intValue(Equalizer.PARAM_LEVEL_RANGE))) {
            return Optional.of(PhoneAudioEffect.shortValues((short) -1500, (short) 1500));
        }
        return super.getDefaultParameter(parameter);
    }
}
