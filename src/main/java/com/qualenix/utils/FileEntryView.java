/*
 * Shows one file entry in the browser as a draggable item with a thumbnail image and the entry's
 * trimmed name as its title. onInit inflates the file layout, binds the title, thumbnail and
 * organize icon, and fills the thumbnail from the Bitmap it is given or, failing that, from the
 * entry's stored thumbnail. recycleThumbnail frees that bitmap and hides the image, and onResume
 * loads it again from disk. createGhost builds a same-sized copy for dragging.
 */
package com.qualenix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualenix.photomeasures.R;

@SuppressLint("ViewConstructor")
public class FileEntryView extends DraggableFrameView {

	private ImageView thumbnail;
	
	public FileEntryView(Context context, FSEntry entry, BrowserScrollView controller, Object bmp) {
		super(context, entry, controller, bmp);
	}

	@Override
	protected int getItemHeight() {
		return (int) getResources().getDimension(R.dimen.file_entry_height);
	}

	@Override
	protected int getItemWidth() {
		return (int) getResources().getDimension(R.dimen.file_drawable_width);
	}

	@Override
	public void onInit(Context context, Object bmp) {
			
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		
		// The thumbnail field must be bound before setThumbnail runs, because setThumbnail skips
		// display while that field is null.
		View v = inflater.inflate(R.layout.file, null);

		title = (UnderlinedTitle) v.findViewById(R.id.file_title);
		thumbnail = (ImageView) v.findViewById(R.id.file_thumbnail);
		iconView = v.findViewById(R.id.file_organize);
		
		setThumbnail(bmp);
		
		addView(v);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	
	@Override
	public void onRecycle() {
		title.setText(formatTitle(entry.getName()));
	}

	protected String formatTitle(String name) {
		return name.trim();
	}

	public void recycleThumbnail() 
	{
		try { 
			if (thumbnail != null)
			{
				// The view is hidden first, so it stays hidden even if the cast below fails. A
				// missing drawable or one that is not a BitmapDrawable throws into the catch,
				// which only logs.
				thumbnail.setVisibility(View.GONE);
				
		  	    Bitmap drawableBmp = ((BitmapDrawable) thumbnail.getDrawable())
		  	            .getBitmap();
				// The drawable is detached before the bitmap is recycled. A ghost from createGhost
				// was handed this same Bitmap object.
				thumbnail.setImageDrawable(null);
				
				if (drawableBmp != null)
				{
					drawableBmp.recycle();
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e);	
		} 
	}
	

	@Override
	public void onResume()
	{
		// Passing null makes setThumbnail reload the thumbnail from disk.
		setThumbnail(null);
	}
	
	public void setThumbnail(Object bmp)
	{
		Bitmap drawBmp = null;
		// Anything that is not a Bitmap, including null, falls back to the stored thumbnail at
		// parentId/id. If the view or the bitmap is missing, nothing changes.
		if (bmp == null || !(bmp instanceof Bitmap))
		{
			drawBmp = ImageUtils.loadBitmapFromDir(entry.getId(), entry.getParentId());
		}
		else
			drawBmp = (Bitmap) bmp;
		
		if (thumbnail != null && drawBmp != null)
		{
			thumbnail.setImageBitmap(drawBmp);
			thumbnail.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public DraggableFrameView createGhost() {
	    
	    Bitmap bmp = null;
	    try { 
    	    bmp = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
	    }
	    catch (Exception e)
	    {
	    	ErrorLogger.logError(e);	    
	    }
		FileEntryView newView = new FileEntryView(context, entry, controller, bmp);

		newView.setLayoutParams(new FrameLayout.LayoutParams(getItemWidth(), getItemHeight()));
		// The offset keeps the ghost's id apart from the original's.
		newView.setId(getId() + 1000);

		return newView;
	}
}
