/*
 * Click handler that passes taps on the diameter key, with the tapped view, to the measure
 * editor's onButtonDiameter.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureDiameterClickListener implements View.OnClickListener
{
    final EditMeasure measure;

    MeasureDiameterClickListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public void onClick(View v)
    {
        measure.onButtonDiameter(v);
    }
}
