package com.peldalix.equalizerplay.beans;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists the preset names of EQValues.soundEffect in order, so a row's position is its preset index.
 */
public class PresetEQAdapter extends ArrayAdapter<String> {

    public PresetEQAdapter(Context context) {
        // The array is passed as it stands, so a row's position is the index into
        // EQValues.soundEffect.
        super(context, android.R.layout.simple_list_item_1, EQValues.soundEffect);
    }
}
