package rate.mobcells;

import android.app.Dialog;

/**
 * Stand-in for the rating library's button callback: told the dialog whose button was pressed.
 */
public interface SSButtonPressListener {
    void onPress(Dialog dialog);
}
