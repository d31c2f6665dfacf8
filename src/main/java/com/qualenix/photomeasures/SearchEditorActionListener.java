package com.qualenix.photomeasures;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Unlike the measure listener, only Done and Search end the search. An Enter key event returns
 * false.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    /* Link to the class instance */
    final Search search;

    SearchEditorActionListener(Search is)
    {
        /* Save a reference to the class */
        search = is;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        /* Check if we finished typing */
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            try
            {
                /* Notify the object */
                search.finish();

                return (true);
            }
            catch (Exception ignored) { }
        }

        return (false);
    }
}
