/*
 * Focus handler that shows the extra keyboard button row while its field has focus and hides it
 * when focus leaves; gaining focus also clears the UI-locked app setting.
 */
package com.qualenix.photomeasures;

import android.view.View;

class MeasureKeyboardFocusOffListener implements View.OnFocusChangeListener
{
    final EditMeasure measure;

    MeasureKeyboardFocusOffListener(EditMeasure owner)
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

            // The unit check listener reads this flag when switching to feet-inches, and false
            // makes it focus the feet field.
            AppSettings.updateUiLocked(false);
        }
        else
        {
            /* Hide the additional keyboard buttons */
            View buttons = measure.findViewById(R.id.keyboard_additional_buttons);

            buttons.setVisibility(View.GONE);
        }
    }
}
