/*
 * Editor action handler that finishes the measure editor when the keyboard's Done or Search action
 * fires, or when Enter is pressed down.
 */
package com.qualenix.photomeasures;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class MeasureEditorActionListener implements TextView.OnEditorActionListener
{
    final EditMeasure measure;

    MeasureEditorActionListener(EditMeasure owner)
    {
        measure = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The event is null when the action did not come from a key, so getAction() can throw; the
        // exception is swallowed and false is returned.
        try
        {
            /* Check if we finished typing */
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)
                    || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
            {
                /* Notify the object */
                measure.finish();

                // Returning true consumes the action so the editor does no further handling.
                return (true);
            }
        }
        catch (Exception ignored) { }

        return (false);
    }
}
