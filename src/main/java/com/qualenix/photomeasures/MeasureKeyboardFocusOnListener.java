/*
 * Focus handler that shows the extra keyboard row on focus and hides it on loss, and sets the
 * UI-locked app setting when its field gains focus.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureKeyboardFocusOnListener implements View.OnFocusChangeListener
{
    final EditMeasure measure;

    MeasureKeyboardFocusOnListener(EditMeasure owner)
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

            // With the flag true, switching to feet-inches focuses the inches field instead of the
            // feet one.
            AppSettings.updateUiLocked(true);
        }
        else
        {
            /* Hide the additional keyboard buttons */
            View buttons = measure.findViewById(R.id.keyboard_additional_buttons);

            buttons.setVisibility(View.GONE);
        }
    }
}
