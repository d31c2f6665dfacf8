/*
 * Child click handler for the search results list. It looks up the tapped entry in the search
 * adapter, returns its identifiers to the calling activity as an OK result, and closes the search
 * screen. An entry with no parent returns its own id as the category. Any other entry returns its
 * parent as the category and its own id under F.
 */
package com.qualenix.photomeasures;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.qualenix.utils.FSEntry;

class SearchChildClickListener implements ExpandableListView.OnChildClickListener
{
    /* Link to the search activity */
    final Search search;

    SearchChildClickListener(Search searchCategory)
    {
        super();

        search = searchCategory;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id)
    {
        // getChild returns null for a position past the end of its list, and the check below then
        // leaves the click unhandled.
        FSEntry entry = (FSEntry)search.adapter.getChild(groupPosition, childPosition);

        if (entry != null)
        {
            /* Check whether it's a category or a document */
            if (entry.getParentId() == null)
            {
                /* It's a category, then only set the category uuid */
                Intent data = new Intent();
                // iC true marks a category pick, and in that case no F extra is set.
                data.putExtra("iC", true);
                data.putExtra("C", entry.getId());
                search.setResult(Activity.RESULT_OK, data);
            }
            else
            {
                /* Build up the return intent */
                Intent data = new Intent();
                data.putExtra("iC", false);
                data.putExtra("C", entry.getParentId());
                data.putExtra("F", entry.getId());
                search.setResult(Activity.RESULT_OK, data);
            }

            /* Terminate search */
            search.finish();

            return (true);
        }

        // Returning false lets the list apply its default child-click handling.
        return (false);
    }
}
