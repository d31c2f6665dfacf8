package com.qualenix.photomeasures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.FSEntry;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Expandable list of search hits. Group 0 is categories when any match, otherwise documents. An
 * empty list gets no group.
 */
public class SearchResultsAdapter extends BaseExpandableListAdapter
{
    /* Link to the application context */
    private Context context;

    /* Storage holding the categories and documents */
    private DataStorage repository = null;

    /* List of categories that match the current filter */
    private ArrayList<FSEntry> categories;

    /* List of documents that match the current filter */
    private ArrayList<FSEntry> documents;

    /* Sorts the results by name */
    private Comparator<FSEntry> comparator = new FSEntryNameComparator(this);

    /* Constructor */
    public SearchResultsAdapter(Context context)
    {
        /* Save the application context */
        this.context = context;

        /* Save the storage reference */
        repository = DataStorage.getInstance();

        // Both lists start empty, so no groups show until filter() is called.
        categories = new ArrayList<FSEntry>();
        documents = new ArrayList<FSEntry>();
    }

    /* Private methods */
    private Boolean hasCategories()
    {
        return (!categories.isEmpty());
    }

    private Boolean hasDocuments()
    {
        return (!documents.isEmpty());
    }

    /* Generic methods */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        /* Check whether current group is the categories one */
        if ((hasCategories() == true) && (groupPosition == 0))
        { return ((childPosition < categories.size()) ? categories.get(childPosition) : null); }
        else
        { return ((childPosition < documents.size()) ? documents.get(childPosition) : null); }
    }

    /**
     * Ids are plain positions and hasStableIds is false, since filter() rebuilds and reorders the
     * lists.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    { return (childPosition); }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
        /* Retrieve the field entry at the specified position */
        FSEntry entry = (FSEntry)getChild(groupPosition, childPosition);

        /* Configure some local variables */
        Boolean isCategory = ((groupPosition == 0) && hasCategories());

        /* Check if the reuse view is null */
        if (view == null)
        {
            /* Obtain the layout inflater */
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            /* Inflate the new view */
            view = layoutInflater.inflate(R.layout.document_list_item, null);
        }

        /* Configure the additional separator image */
        if (isLastChild == true)
        { view.findViewById(R.id.document_list_separator).setVisibility(View.GONE); }
        else
        { view.findViewById(R.id.document_list_separator).setVisibility(View.VISIBLE); }

        /* Check if the item title is valid and refresh it */
        TextView title = view.findViewById(R.id.document_list_item_title);

        if ((title != null) && (entry != null))
        { title.setText(entry.getName()); }

        /* Check if the item sub title is valid and refresh it */
        TextView details = view.findViewById(R.id.document_list_item_details);

        if ((details != null) && (entry != null))
        {
            if (isCategory == true)
            {
                /* Retrieve the document list for the specified category */
                ArrayList<FSEntry> list = repository.listEntries(entry.getId());

                /* Save the category size */
                int count = ((list != null) ? list.size() : 0);

                details.setText(ViewUtils.getStringSafe(R.string.kContains) + " " + count + " "
                        + ViewUtils.getStringSafe(R.string.kDocumentsLowerCase));
            }
            else
            {
                /* Show the name of the category holding the document */
                FSEntry category = repository.findEntry(entry.getParentId());

                if (category != null)
                { details.setText(category.getName()); }
            }
        }

        /* Check if the item thumbnail is null and refresh it */
        ImageView thumbnail = view.findViewById(R.id.document_thumbnail);

        if ((thumbnail != null) && (entry != null))
        {
            if (isCategory == true)
            { thumbnail.setImageResource(R.drawable.categorynormal); }
            else
            {
                // The thumbnail is loaded from storage on each bind, keyed by document id and its
                // category id.
                Bitmap imageBitmap = ImageUtils.loadBitmapFromDir(entry.getId(), entry.getParentId());

                thumbnail.setImageBitmap(imageBitmap);
            }
        }

        /* Return the prepared view */
        return (view);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        /* Check whether current group is the categories one */
        if ((hasCategories() == true) && (groupPosition == 0))
        { return (categories.size()); }
        else
        { return (documents.size()); }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        /* Check whether current group is the categories one */
        if ((hasCategories() == true) && (groupPosition == 0))
        {
            // E.g. upper-cased kCategories text followed by " (3)". toUpperCase uses the default
            // locale.
            return (ViewUtils.getStringSafe(R.string.kCategories).toUpperCase() + " (" + categories.size() + ")");
        }
        else
        {
            return (ViewUtils.getStringSafe(R.string.kDocuments).toUpperCase() + " (" + documents.size() + ")");
        }
    }

    /* One group for the categories and one for the documents, each only when not empty */
    @Override
    public int getGroupCount()
    { return ((hasCategories() ? 1 : 0) + (hasDocuments() ? 1 : 0)); }

    @Override
    public long getGroupId(int groupPosition)
    { return (groupPosition); }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        /* Retrieve the group name */
        String groupTitle = (String)getGroup(groupPosition);

        /* Check if the reuse view is null */
        if (view == null)
        {
            /* Obtain the layout inflater */
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            /* Inflate the new view */
            view = layoutInflater.inflate(R.layout.document_list_group, null);
        }

        /* Check whether it's the first group or not */
        if (groupPosition == 0)
        { view.findViewById(R.id.document_list_group_separator_top).setVisibility(View.GONE); }
        else
        { view.findViewById(R.id.document_list_group_separator_top).setVisibility(View.VISIBLE); }

        /* Check if the group title is not null then refresh it */
        TextView title = view.findViewById(R.id.document_list_group_title);

        if (title != null)
        {
            /* Set font to bold */
            title.setTypeface(null, Typeface.BOLD);

            title.setText(groupTitle);
        }

        /* Return the prepared view */
        return (view);
    }

    @Override
    public boolean hasStableIds()
    { return (false); }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    { return (true); }

    /* Custom methods */
    /* Rebuild the category and document lists from the given search text */
    public void filter(String filter)
    {
        categories.clear();
        documents.clear();

        /* Check if the retrieved filter is valid */
        if ((filter != null) && (filter.length() != 0))
        {
            /* Convert input filter to lower case */
            String lowerCaseFilter;
            // Locale.ENGLISH keeps lowercasing independent of the device locale. On failure the
            // raw filter is used.
            try { lowerCaseFilter = filter.toLowerCase(Locale.ENGLISH); }
            catch (Exception e) { lowerCaseFilter = filter; }

            /* Scan all the categories */
            for (FSEntry cat : repository.listRootEntries())
            {
                /* Check if the category matches the filter */
                try { if (cat.getName().toLowerCase(Locale.ENGLISH).contains(lowerCaseFilter)) { categories.add(cat); } }
                catch (Exception e) { if (cat.getName().contains(filter)) { categories.add(cat); } }
            
                /* Scan all the documents for that category */
                for (FSEntry measure : repository.listEntries(cat.getId()))
                {
                    /* Check if the document matches the filter */
                    try { if (measure.getName().toLowerCase(Locale.ENGLISH).contains(lowerCaseFilter)) { documents.add(measure); } }
                    catch (Exception e) { if (measure.getName().contains(filter)) { documents.add(measure); } }
                }
            }

            /* Sort the 2 lists */
            if (hasCategories() == true)
            { Collections.sort(categories, comparator); }

            if (hasDocuments() == true)
            { Collections.sort(documents, comparator); }
        }
    }
}
