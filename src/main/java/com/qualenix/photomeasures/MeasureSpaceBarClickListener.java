/*
 * Click handler that passes taps on the space bar key to the measure editor's onButtonSpaceBar.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureSpaceBarClickListener implements View.OnClickListener
{
    final EditMeasure measure;

    MeasureSpaceBarClickListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public void onClick(View v)
    {
        measure.onButtonSpaceBar(v);
    }
}
