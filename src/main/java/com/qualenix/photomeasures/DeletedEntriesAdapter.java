/*
 * Feeds an expandable list of deleted entries, grouped by the calendar day of each entry's date,
 * newest day first, with a checkbox on each row. loadEntries buckets the store's entries into a
 * map keyed by day string plus a sorted key list. Group methods index that key list, and child
 * methods index each bucket. The selection lives in selectedEntries: toggleSelection changes it,
 * and rows read it back when drawn, so checkmarks survive view recycling. Today's and yesterday's
 * groups show the kToday and kYesterday strings instead of the date.
 */
package com.qualenix.photomeasures;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualenix.utils.DataStorage;
import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.FSDeletedEntry;
import com.qualenix.utils.FSEntry;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeletedEntriesAdapter extends BaseExpandableListAdapter {
	private Context context;
	
    /**
     * A fixed-width, zero-padded year/month/day pattern. It serves as the group key and lets plain
     * string order match calendar order.
     */
    private static String groupDateFormat = "yyyy/MM/dd";

    /**
     * Buckets keyed by day string. dateKeys holds the same keys in display order, so the two must
     * be rebuilt together.
     */
    private Map<String, ArrayList<FSDeletedEntry>> entriesByDate = null;
    private ArrayList<String> dateKeys = null;
	/**
	 * Formats keys in loadEntries and parses them back in getGroup, so both directions use the one
	 * pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(groupDateFormat);
	
	private DataStorage storage;
	private DeletedEntriesManager deletedStore;
	
	/**
	 * Entries ticked by the user. Membership is decided by equals, which both remove and the row
	 * checks use.
	 */
	private ArrayList<FSDeletedEntry> selectedEntries;
	
	public DeletedEntriesAdapter(Context context) {
        this.context = context;  		
		storage = DataStorage.getInstance();
		deletedStore = storage.getDeletedEntries();

		selectedEntries = new ArrayList<FSDeletedEntry>();
		
		loadEntries();
	}
	
	public ArrayList<FSDeletedEntry> getSelectedEntries() {
		return selectedEntries;
	}
	
	public void loadEntries() {
		try {
			// The map is rebuilt from scratch on every call, so a reload drops entries no longer
			// in the store.
			entriesByDate = new HashMap<String, ArrayList<FSDeletedEntry>>();
			for (FSDeletedEntry entry : deletedStore.getEntries()) {
				String key = dateFormat.format(entry.getDate());

				ArrayList<FSDeletedEntry> entries = entriesByDate.get(key);
				if (entries == null) {
					entries = new ArrayList<FSDeletedEntry>();
					entriesByDate.put(key, entries);
				}

				entries.add(entry);
			}
			
			dateKeys = new ArrayList<String>(entriesByDate.keySet());
			// Reverse string order puts the newest day first, because the keys are fixed-width
			// year/month/day strings.
			Collections.sort(dateKeys, Collections.reverseOrder());
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
	
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	FSDeletedEntry entry = null;
        try {
        	// Positions out of range give null, either through this check or through the caught
        	// index error. The row code then leaves its fields untouched.
        	if (groupPosition < entriesByDate.size()) {
        		String key = dateKeys.get(groupPosition);
        		ArrayList<FSDeletedEntry> entries = entriesByDate.get(key);
        		entry = entries.get(childPosition);
        	}
        } catch (Exception e) {
        	ErrorLogger.logError(e);
        }
        return entry;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions; hasStableIds returns false, so the list does not rely on them
        // across reloads.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        FSDeletedEntry item = (FSDeletedEntry) getChild(groupPosition, childPosition);
        
        // Recycled rows keep their previous state, so the separator and checkbox below are reset
        // in both directions.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.deleted_entry_list_item, null);
        }
        
    	// The last row of a group hides its separator.
    	if (isLastChild) {
    		convertView.findViewById(R.id.separator).setVisibility(View.GONE);
		} else {
    		convertView.findViewById(R.id.separator).setVisibility(View.VISIBLE);			
		}

        TextView textView = (TextView) convertView.findViewById(R.id.title);
        if ((textView != null) && (item != null)) {
            textView.setText(item.getTitle());
        }

        textView = (TextView) convertView.findViewById(R.id.details);
        if ((textView != null) && (item != null)) {
        	// Shows the folder's current name when storage still finds it; otherwise it shows the
        	// parent title recorded on the deleted entry.
        	FSEntry folderEntry = storage.findEntry(item.getFolder());
        	if (folderEntry != null) {
        		textView.setText(folderEntry.getName());
			} else {
				textView.setText(item.getParentTitle());
			}
        }
        
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        if ((thumbnail != null) && (item != null)) {
        	// The thumbnail path is the folder and name joined by a slash, mapped through
        	// getRestorablePath.
        	thumbnail.setImageBitmap(ImageUtils.loadThumbnail(DeletedEntriesManager.getRestorablePath(item.getFolder() + "/" + item.getName())));
        }

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        if ((checkbox != null) && (item != null)) {
        	// Cleared first, then ticked only if the item equals one in selectedEntries.
        	checkbox.setChecked(false);
        	for(FSDeletedEntry selected : selectedEntries) {
        		if (selected.equals(item)) {
        			checkbox.setChecked(true);
        			break;
        		}
        	}
        }
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions beyond the key list return zero rather than throwing.
        if (groupPosition < dateKeys.size()) {
        	String key = dateKeys.get(groupPosition);
        	return entriesByDate.get(key).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
        	String title = dateKeys.get(groupPosition);

        	// The key is parsed back to a Date to measure its age. An age of 0 days gives the
        	// kToday string, 1 day gives kYesterday, and anything older keeps the raw key.
        	Date measureDate = dateFormat.parse(title);
        	long days = DeletedEntriesManager.daysSince(measureDate);
        	if (days == 0) {
        		title = ViewUtils.getStringSafe(R.string.kToday);
			} else if (days == 1) {
				title = ViewUtils.getStringSafe(R.string.kYesterday);
			}
        	return title;
        } catch (Exception e) {
        	ErrorLogger.logError(e);
        }
        // Reached only after a failure; it falls back to the raw day key.
        return dateKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Matches dateKeys after a successful load, since the keys are copied from this map.
        return entriesByDate.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.document_list_group, null);
        }
        
        // The first group shows no top separator.
        if (groupPosition == 0) {
        	convertView.findViewById(R.id.document_list_group_separator_top).setVisibility(View.GONE);
		} else {
        	convertView.findViewById(R.id.document_list_group_separator_top).setVisibility(View.VISIBLE);			
		}
        
        TextView textView = (TextView) convertView.findViewById(R.id.document_list_group_title);
        if ((textView != null)) {
        	textView.setTypeface(null, Typeface.BOLD);
            textView.setText(title);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	/**
	 * Adds the entry only when remove found nothing to remove, so two calls with the same entry
	 * leave the selection as it was. The row's checkbox is redrawn from the new state. The new
	 * selection count is returned, or 0 after a logged failure.
	 */
	public int toggleSelection(FSDeletedEntry fsEntry, View convertView) {
		try {
			if (!selectedEntries.remove(fsEntry)) {
				selectedEntries.add(fsEntry);
			}
			
	        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
	        if ((checkbox != null) && (fsEntry != null)) {
	        	checkbox.setChecked(false);
	        	for(FSDeletedEntry selected : selectedEntries) {
	        		if (selected.equals(fsEntry)) {
	        			checkbox.setChecked(true);
	        			break;
	        		}
	        	}
	        }
			
			return selectedEntries.size();
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return 0;
		}
	}
}
