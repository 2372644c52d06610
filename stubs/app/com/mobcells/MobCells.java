package com.mobcells;

import android.app.Activity;

/**
 * Stand-in for the MobCells ad SDK. There is no ad network here: showHView shows no ad and
 * answers 10001 (not shown), and the lifecycle calls do nothing.
 */
public class MobCells {

    private static final int NOT_SHOWN = 10001;

    public static void showHView(Activity activity, boolean showHView, HViewListener listener) {
        listener.onFinish(NOT_SHOWN);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity, CellsView cellsView) {
    }
}
