package com.mobcells;

import android.content.Context;

/**
 * Stand-in for the MobCells remote configuration. There is no remote config here: every key
 * answers its default, and one AdMob show is allowed before and after a full-screen ad.
 */
public class CellsMsg {

    public static String getConfig(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    public static int getNumBeforeHView() {
        return 1;
    }

    public static int getNumAfterHView() {
        return 1;
    }
}
