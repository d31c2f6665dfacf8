/*
 * Click handler that passes taps on the minus key to the measure editor's onButtonMinus.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureMinusClickListener implements View.OnClickListener
{
    final EditMeasure measure;

    MeasureMinusClickListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public void onClick(View v)
    {
        measure.onButtonMinus(v);
    }
}
