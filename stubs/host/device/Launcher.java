package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the phone's home screen, run in Robolectric: `mvn -q test -Dtest=Launcher`
 * starts the app's launcher activity, `-Daction=ACTION` the activity that answers that action.
 * It resolves the activity through the package manager, drives it as Android does to resumed,
 * visible and focused, then prints each view that has an id.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        Activity activity = start(System.getProperty("action", Intent.ACTION_MAIN)).get();
        print(activity.getWindow().getDecorView(), "");
    }

    /** Starts the activity that answers the action in this package (MAIN starts the launcher's). */
    public static ActivityController<? extends Activity> start(String action) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No activity answers " + intent);
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() ends at resumed and visible; on a device the window also gains focus.
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            // In Robolectric's paused looper mode, posted work runs only when idled; a phone runs
            // it by itself.
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        String next = indent;
        if (view.getId() != View.NO_ID) {
            // A view counts as visible only when it and all its parents are.
            String visibility = view.isShown() ? "visible"
                    : view.getVisibility() == View.GONE ? "gone" : "invisible";
            String line = indent + view.getResources().getResourceEntryName(view.getId())
                    + " " + view.getClass().getSimpleName() + " " + visibility;
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            System.out.println(line);
            next = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), next);
            }
        }
    }
}
