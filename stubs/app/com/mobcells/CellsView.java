package com.mobcells;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MobCells banner: an empty view, as there is no ad network here, so it takes
 * no height.
 */
public class CellsView extends View {

    public CellsView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
