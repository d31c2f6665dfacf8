/*
 * Focus handler that shows the extra keyboard button row while the watched field has focus and
 * hides it once focus leaves.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureFocusShowListener implements View.OnFocusChangeListener
{
    final EditMeasure measure;

    MeasureFocusShowListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus == true)
        {
            /* Show the additional keyboard buttons */
            View buttons = measure.findViewById(R.id.keyboard_additional_buttons);

            buttons.setVisibility(View.VISIBLE);
        }
        else
        {
            /* Hide the additional keyboard buttons */
            View buttons = measure.findViewById(R.id.keyboard_additional_buttons);

            // GONE rather than INVISIBLE, so the row gives up its layout space while hidden.
            buttons.setVisibility(View.GONE);
        }
    }
}
