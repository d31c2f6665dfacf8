/*
 * Click handler that passes taps on the slash key to the measure editor's onButtonSlash.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureSlashClickListener implements View.OnClickListener
{
    final EditMeasure measure;

    MeasureSlashClickListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public void onClick(View v)
    {
        measure.onButtonSlash(v);
    }
}
