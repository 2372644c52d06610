package device;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Device stand-in: bass boost and virtualizer answer as a phone's do, with strength supported
 * and the strength that was set read back (0 before any is set).
 */
@Implements(AudioEffect.class)
public class PhoneAudioEffect extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // BassBoost and Virtualizer share these parameter numbers.
        if (parameter.equals(intValue(BassBoost.PARAM_STRENGTH_SUPPORTED))) {
            return Optional.of(intValue(1));
        }
        if (parameter.equals(intValue(BassBoost.PARAM_STRENGTH))) {
            return Optional.of(shortValues((short) 0));
        }
        return super.getDefaultParameter(parameter);
    }

    static ByteBuffer intValue(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).flip();
    }

    static ByteBuffer shortValues(short... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
        for (short value : values) {
            buffer.putShort(value);
        }
        return buffer.flip();
    }
}
