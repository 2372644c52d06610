package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for the rating library: plain dialogs that ask for a rating. No store is opened here;
 * each button only tells its listener, or, on quit, finishes the activity.
 */
public class Rate {

    public static void showRateDialog(Activity activity, boolean cancelable, SSButtonPressListener rateListener,
                                      SSButtonPressListener laterListener, SSButtonPressListener neverListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Enjoying the equalizer? Please rate it.")
                .setCancelable(cancelable)
                .setPositiveButton("Rate", press(rateListener))
                .setNegativeButton("Later", press(laterListener));
        if (neverListener != null) {
            builder.setNeutralButton("Never", press(neverListener));
        }
        builder.show();
    }

    public static void showQuitRate(final Activity activity) {
        DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Before you go, would you rate the equalizer?")
                .setCancelable(false)
                .setPositiveButton("Rate", finish)
                .setNegativeButton("Quit", finish)
                .show();
    }

    private static DialogInterface.OnClickListener press(final SSButtonPressListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPress((Dialog) dialog);
                }
            }
        };
    }
}
