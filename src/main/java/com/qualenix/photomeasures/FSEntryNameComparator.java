package com.qualenix.photomeasures;

import com.qualenix.utils.FSEntry;

import java.util.Comparator;

class FSEntryNameComparator implements Comparator<FSEntry>
{
    /* Link to the adapter */
    final SearchResultsAdapter adapter;

    FSEntryNameComparator(SearchResultsAdapter owner)
    {
        super();

        /* Save the adapter */
        adapter = owner;
    }

    /* Order entries by name */
    @Override
    public int compare(FSEntry entry1, FSEntry entry2)
    {
        // Case-sensitive String.compareTo, so uppercase names sort before lowercase ones. A null
        // name throws.
        return (entry1.getName().compareTo(entry2.getName()));
    }
}
