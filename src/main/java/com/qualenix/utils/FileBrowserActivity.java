/*
 * Runs the main photo browser screen. It shows a folder column (directoriesView) and a file column
 * (filesView), both backed by the shared DataStorage instance, plus a FileBrowserOverlay whose
 * running animation makes most buttons ignore taps. Startup goes from onCreate through the
 * permission check to restoreState and then initViews; when permissions are still missing, that
 * chain resumes from onRequestPermissionsResult. New photos come from the camera or a picker
 * through onActivityResult, pass through a cache file and are handed to a background import
 * thread. browserState moves between normal, export and organize modes through setBrowserState,
 * while two static handlers hold the activity weakly and turn export and Dropbox sync messages
 * into progress UI.
 */
package com.qualenix.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualenix.photomeasures.AppSettings;
import com.qualenix.utils.ExportSelection;
import com.qualenix.photomeasures.Help;
import com.qualenix.photomeasures.R;
import com.qualenix.photomeasures.Search;
import com.qualenix.photomeasures.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileBrowserActivity extends Activity  {

	/**
	 * Order matters: onRequestPermissionsResult checks grantResults[0] to [3] by position against
	 * these four entries, so adding or reordering a permission means changing that check as well.
	 */
	static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE};

	// Activity request codes
	private static final int PICKPHOTO_REQUEST  = 100;
	private static final int TAKEPHOTO_REQUEST  = 101;
	/**
	 * Package-visible; this class only handles its result, refreshing the edited photo's thumbnail
	 * and counting clicks toward the upgrade and Dropbox prompts.
	 */
	static final int EDIT_PHOTO_REQUEST = 102;
	private static final int SETTINGS_REQUEST   = 11000;
	private static final int SEARCH_REQUEST     = 12000;

	// Permission request codes
	private static final int PERMISSION_RESTORE_CHECK_REQUEST = 1;
	/**
	 * PERMISSION_RESTORE_CHECK_REQUEST resumes restoreState once every REQUIRED_PERMISSIONS entry
	 * is granted; PRIVILEGED_CAMERA_REQUEST launches the camera when its single permission comes
	 * back granted.
	 */
	private static final int PRIVILEGED_CAMERA_REQUEST        = 2;

	// Dialog ids
	private static final int NEW_ACTION_DIALOG     = 10;
	/**
	 * Ids passed to Activity.showDialog: onCreateDialog builds each dialog once per id, and
	 * onPrepareDialog rebinds entry-specific text and listeners before every later show. The pairs
	 * delete file/folder, edit file/folder and retry/full share one builder branch each.
	 */
	static final int NEW_DIALOG            = 11;
	static final int DELETE_FILE_DIALOG    = 12;
	static final int DELETE_FOLDER_DIALOG  = 13;
	static final int EDIT_FILE_DIALOG      = 14;
	static final int EDIT_FOLDER_DIALOG    = 15;
	private static final int EXPORT_DIALOG         = 16;
	private static final int DROPBOX_DIALOG        = 17;
	private static final int FILE_SYS_FULL_DIALOG  = 50;
	static final int FILE_SYS_RETRY_DIALOG = 51;
	private static final int LITE_VERSION_DIALOG   = 200;

	// View ids inside dialogs
	private static final int DIALOG_TEXT_INPUT_ID    = 500;
	/**
	 * These ids, together with DIALOG_TEXT_INPUT_ID, replace the layout ids of views inside the
	 * edit and new-folder dialogs so onPrepareDialog can find the same views again with
	 * alert.findViewById after the dialog is cached.
	 */
	private static final int DIALOG_TOP_BORDER_ID    = 510;
	private static final int DIALOG_BOTTOM_BORDER_ID = 511;
	private static final int DELETE_MSG_TEXT_ID      = 600;

	/**
	 * Value ExportProgressHandler expects in Message.arg1; arg2 then carries the one-based file
	 * index shown in the export label.
	 */
	public static final int EXPORT_PROGRESS_STATUS = 9000;

	// Maximum number of files in the Lite version
	private static final int EDIT_FILE_COUNT_LIMIT = 2;

	/**
	 * Recreated as an empty list each time restoreState runs.
	 */
	public ArrayList<DraggableFrameView> items;

	/**
	 * Assigned from DataStorage.getInstance() in loadEntryStore and null until restoreState runs,
	 * so methods reading it rely on the permission path having completed.
	 */
	DataStorage entryStore = null;
	
	// Core File Browsing UI Views
	public Directories directoriesView = null;
	/**
	 * Looked up in initViews; they stay null when the storage check there shows the retry dialog
	 * instead.
	 */
	public Files 	   filesView = null;
	public FileBrowserOverlay overlay = null;
	
	/**
	 * Changed through setBrowserState so the enter/exit hooks run; initViews resets it to normal
	 * directly.
	 */
	public FileBrowserStates browserState = FileBrowserStates.eFileBrowserNormal;
	
	/**
	 * Saved by id in onSaveInstanceState and looked up again in restoreState; refreshEmptyFolder
	 * and showEmptyFolderIfNeeded dereference currentFolder without a null check.
	 */
	public FSEntry currentFolder = null;
	public FSEntry currentFile   = null;
	/**
	 * Entry targeted by the edit and delete dialogs; onPrepareDialog reads its name and color, so
	 * it must be set before those dialogs are shown.
	 */
	protected FSEntry editedEntry = null;
	
	/**
	 * Set before handing off to the camera or the picker; onResume reads it to skip the Dropbox
	 * refresh on return from those apps, then clears it.
	 */
	private Boolean launchingExternal = false;
	/**
	 * Seeded with editedEntry's color each time the edit dialog is prepared.
	 */
	int selectedColor;
	
	 /**
	  * Created in restoreState with this activity as owner; Cancel clears it, while Done keeps it
	  * for the export dialog.
	  */
	 protected ExportSelection exportSelection = null;
 	 /**
 	  * Wraps exportProgressHandler; built in restoreState and public so other code can post
 	  * progress to it.
 	  */
 	 public    Messenger exportMessenger   = null;

	// Bind the runnable once
	final Handler mainHandler = new Handler();
	final Runnable refreshRunnable = new RefreshRunnable(this);
        
    /**
     * Built in restoreState around dropboxHandler and handed to DropboxManager.messenger on each
     * onResume.
     */
    private Messenger dropboxMessenger = null;
    
    /**
     * Guard read by startActivitySafely so a quick double tap opens Search or Settings only once;
     * cleared in onActivityResult, onResume and restoreState.
     */
    private Boolean launchingActivity = false;

    /**
     * Cached result of checkPermissions; onCreate only restores state and onResume only connects
     * Dropbox when it is true.
     */
    private Boolean permissionsGranted = false;

    /**
     * Both handlers are created with the activity and keep only weak references back to it, so a
     * queued message does not hold a destroyed activity.
     */
    private DropboxHandler dropboxHandler = new DropboxHandler(this);

    private ExportProgressHandler exportProgressHandler = new ExportProgressHandler(this);
    
    /**
     * Displays a message about missing required permissions.
     */
    private void showMissingPermissionsDialog() {
    	
    	AlertDialog.Builder builder = null;
    	
    	// From Lollipop on, the alert uses the platform Material alert theme; older versions use
    	// the default dialog theme.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
    	} else {
	        builder = new AlertDialog.Builder(this);
    	}
    	
        builder.setTitle(ViewUtils.getStringSafe(R.string.kMissingPermissions))
               .setMessage(ViewUtils.getStringSafe(R.string.kMissingPermissionsDetails))
               .setPositiveButton(android.R.string.yes, new MissingPermissionsOkListener(this))
               .setIcon(android.R.drawable.ic_dialog_alert)
               .show();
    }        

	/**
	 * Create the default folders on first launch
	 * when the entry store is empty
	 */
	private void addDefaultFolders() {
		
		// Seeds folders only on a first run with an empty root. paused stays true across the six
		// adds and is cleared before a single commit. The names come from string resources,
		// DefaultPaths gives each one its path, and the folders are added from 05 down to 00.
		if (AppSettings.getShowFirstTimeInfo() && entryStore.listRootEntries().isEmpty()) {
			entryStore.paused = true;
			
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName05), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName05)));
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName04), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName04)));
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName03), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName03)));
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName02), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName02)));
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName01), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName01)));
			entryStore.addEntryIn(ViewUtils.getStringSafe(R.string.kFolderDefaultName00), DefaultPaths.getDefaultPath(ViewUtils.getStringSafe(R.string.kFolderDefaultName00)));
			
			entryStore.paused = false;
			entryStore.commit();
		}
		
		// Cleared whether or not folders were added, so the seeding branch is not tried again
		// while this setting stays false.
		AppSettings.updateShowFirstTimeInfo(false);
	}
	
	/**
	 * Creates one default-named folder and makes it current only when the root list is empty,
	 * returning it; when folders already exist it returns null and leaves currentFolder unchanged.
	 */
	final FSEntry ensureDefaultFolder() {
		FSEntry firstFolder = null;
		
		if (entryStore.listRootEntries().isEmpty()) {
			currentFolder = entryStore.createEntry(ViewUtils.getStringSafe(R.string.kFolderDefaultName));
			firstFolder = currentFolder;
		}
		
		return firstFolder;
	}
	
	// Show/hide the export menu
    private void hideExportMenu() {
        // Disables every control in the menu before the slide so taps during the 300 ms animation
        // are ignored; clearAnimation cancels an unfinished show animation first. The slide moves
        // down by LayoutDimens.menuHeight, and ExportMenuHideListener gets the container for the
        // end of the animation.
        ViewGroup exportContainer = (ViewGroup)findViewById(R.id.export_menu);
        
        if (exportContainer != null) {
        	exportMenuShown = false;
        	ViewUtils.disableAll(exportContainer);
            
	        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, LayoutDimens.menuHeight);
	        anim.setDuration(300);
	        anim.setAnimationListener(new ExportMenuHideListener(this, exportContainer));
	        exportContainer.clearAnimation();
	        exportContainer.startAnimation(anim);
        }
    }
    
    /**
     * Same slide-out as hideExportMenu, applied to the organize menu with its own end listener.
     */
    private void hideOrganizeMenu() {
        ViewGroup organizeContainer = (ViewGroup)findViewById(R.id.organize_menu);
        
        if (organizeContainer != null) {
	        organizeMenuShown = false;
        	ViewUtils.disableAll(organizeContainer);
            
        	TranslateAnimation anim = new TranslateAnimation(0, 0, 0, LayoutDimens.menuHeight);
	        anim.setDuration(300);
	        anim.setAnimationListener(new OrganizeMenuHideListener(this, organizeContainer));
	        organizeContainer.clearAnimation();
	        organizeContainer.startAnimation(anim);
        }
    }
    
    /**
     * Ensure the Dropbox progress section
     * is always on top of everything
     */
	private void bringDropboxSectionToFront() {
		try {
			// A missing view makes findViewById return null; the resulting exception is caught
			// here and logged.
			findViewById(R.id.dropbox_section).bringToFront();
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
    
	// Align the new entry popup once the New button is laid out
    private void alignNewButtonPopup() {
    	
    	// The button's position is only known after layout, so the popup is aligned from a global
    	// layout listener; this runs from restoreState and again on each configuration change.
    	View newButton = findViewById(R.id.button_new);
    	
    	if (newButton != null) {
	    	newButton.getViewTreeObserver().addOnGlobalLayoutListener(new NewButtonLayoutListener(this, newButton));
    	}
    }
    
    //  Show/hide the export menu
    private void showExportMenu() {
        ViewGroup exportContainer = (ViewGroup)findViewById(R.id.export_menu);
        
        if (exportContainer != null) {
	        exportMenuShown = true;
	    	// The count label is set before the menu becomes visible, so it never shows a stale
	    	// number while sliding in.
	    	updateExportCount();
        	exportContainer.setVisibility(View.VISIBLE);
        	ViewUtils.enableAll(exportContainer);
        
        	// Starts one menu height below its resting place and slides up to 0 over 300 ms, the
        	// reverse of hideExportMenu.
        	TranslateAnimation anim = new TranslateAnimation(0, 0, LayoutDimens.menuHeight, 0);
	        anim.setDuration(300);
	        exportContainer.clearAnimation();
	        exportContainer.startAnimation(anim);
        }
    }
    
    private void showOrganizeMenu() {
        ViewGroup organizeContainer = (ViewGroup)findViewById(R.id.organize_menu);
        
        if (organizeContainer != null) {
	        organizeMenuShown = true;
        	organizeContainer.setVisibility(View.VISIBLE);
        	ViewUtils.enableAll(organizeContainer);
            
        	TranslateAnimation anim = new TranslateAnimation(0, 0, LayoutDimens.menuHeight, 0);
	        anim.setDuration(300);
	        organizeContainer.clearAnimation();
	        organizeContainer.startAnimation(anim);
        }
    }
    
    private void launchCamera() {
    	
    	// Set before the resolve check, so it stays true even when no camera app resolves, until
    	// onResume clears it.
    	launchingExternal = true;
    	
		// create Intent to take a picture and return control to the calling application
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		// start the image capture Intent
		if (intent.resolveActivity(getPackageManager()) != null) {
			
			// The camera and picker paths share this cache file; removing a leftover means the
			// file imported under TAKEPHOTO_REQUEST can only be what the camera app wrote.
			File tempFile = new File(tempImagePath());
			if (tempFile.exists()) {
				tempFile.delete();
			}
			
			// FileProvider turns the cache file into a content URI under this authority; the read
			// and write grant flags let the camera app write the capture into it.
			Uri photoURI = FileProvider.getUriForFile(this, "com.qualenix.photomeasures.provider", tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);    		
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			// Wrapped in a chooser; the result arrives in onActivityResult under
			// TAKEPHOTO_REQUEST.
			startActivityForResult(Intent.createChooser(intent, ViewUtils.getStringSafe(R.string.kTakePhoto)), TAKEPHOTO_REQUEST);
		}	
    }
    
    private void enterExportMode() {
    	directoriesView.onUpdated();
    	filesView.onUpdated();
		// Starting export mode clears the selection, so each export begins with nothing picked.
		exportSelection.clearSelection();
    }
    
    private void enterOrganizeMode() {
    	directoriesView.setAllSelected();
    	filesView.setAllSelected();
    }
    
    private void exitExportMode() {
    	directoriesView.clearExports();
    	filesView.clearExports();
    }
    
    private void exitOrganizeMode() {
    	directoriesView.refreshChildren();
    	filesView.refreshChildren();
    }
    
    /**
     * Picks currentFolder as the parent, falling back to ensureDefaultFolder when there is none,
     * and creates a file entry named from kNewMeasures in it; the new entry becomes currentFile.
     */
    void createNewMeasures() {

    	FSEntry parentEntry = currentFolder;
    	
		if (parentEntry == null) {
			parentEntry = ensureDefaultFolder();
		}
		
		// Clean up folder if it's not
		// currently present on the file system
		if (!entryStore.containsEntry(parentEntry.getId())) {
			// When the parent is not in the store, a new folder with the same name is created, and
			// both the local parent and currentFolder point to it.
			parentEntry = currentFolder = entryStore.createEntry(parentEntry.getName());
		}
		
		// Ensure pause restoration safety
		Boolean prevPaused = entryStore.paused;
		// The earlier paused value is restored afterwards instead of forcing false, so a caller
		// that had already paused the store keeps it paused.
		entryStore.paused = true;
		currentFile = entryStore.createFileEntry(ViewUtils.getStringSafe(R.string.kNewMeasures), parentEntry.getId());
		entryStore.paused = prevPaused;
    }

    /**
     * Set by the show/hide menu methods; exportWipShown and dropboxSectionShown below play the
     * same role for their fades, preventing a repeated fade-in.
     */
    Boolean organizeMenuShown = false;
    Boolean exportMenuShown   = false;
    /**
     * Created lazily on the first search result that selects a file; pendingEntry holds that file
     * for pendingRunnable.
     */
    Handler delayHandler = null;
	FSEntry pendingEntry = null;
	Runnable pendingRunnable  = new PendingEntryRunnable(this);
	Boolean  dropboxSectionShown = false;
			
	public void hideFileWip() {
		// Hide the progress spinner
		View fileWip = findViewById(R.id.file_wip);
		
		if (fileWip != null) {
			fileWip.setVisibility(View.GONE);
		}
	}
	
	public Boolean isFileWipVisible() {
		// Check whether the progress spinner is shown
		View fileWip = findViewById(R.id.file_wip);
		
		// Returns false when the spinner view is not in the layout.
		if (fileWip != null) {
			return fileWip.getVisibility() == View.VISIBLE;
		} else {
			return false;
		}
	}
	
	public void loadEntryStore() {
        // Load entries
		this.entryStore = DataStorage.getInstance();
	}
	
	public void importPhoto() {
		
		// Limit the number of files
		// in the Lite version
		if (!canAddMoreFiles()) return;
		
		// Lets onResume skip the Dropbox refresh when control comes back from the picker.
		launchingExternal = true;
		
		// Asks for any image type through ACTION_GET_CONTENT inside a chooser; the result is
		// handled under PICKPHOTO_REQUEST.
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
    	startActivityForResult(Intent.createChooser(photoPickerIntent, ViewUtils.getStringSafe(R.string.kImportPhoto)), PICKPHOTO_REQUEST);
	}

	public void showNewDialog() {
		showDialog(NEW_DIALOG);
	}
	
	/**
	 * The Lite limit is checked first; the camera then opens at once when CAMERA is already
	 * granted, or after onRequestPermissionsResult grants it.
	 */
	public void takePhoto() {

		// Limit the number of files
		// in the Lite version
		if (!canAddMoreFiles()) return;

		// Ask for the camera permission when missing
		if (hasPermissions(this, Manifest.permission.CAMERA)) {
			launchCamera();
		} else {
			requestCameraPermission();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK and RESULT_CANCELED have branches; any other result code only clears
		// launchingActivity at the end.
		if (resultCode == RESULT_OK) {
			
			if (requestCode == PICKPHOTO_REQUEST) {
				try {

					// From Android O the returned URI is imported directly; earlier versions first
					// copy the stream through the content resolver into the cache file and import
					// that file's URI.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						importImageUri(data.getData());
					} else {
						// copy to a temp file before importing
						File tempFile = new File(tempImagePath());
						if (tempFile.exists()) {
							tempFile.delete();
						}

						// The file is recreated empty before copyStream writes into it; any
						// exception here, including null data, ends in the error toast and hides
						// the spinner.
						tempFile.createNewFile();

				    	copyStream(getContentResolver().openInputStream(data.getData()), tempFile);

						importImageUri(Uri.fromFile(tempFile));
					}
		    	} catch (Exception e) {
		    		ViewUtils.showShortToast(this, ViewUtils.getStringSafe(R.string.kErrorImportPhoto));
					hideFileWip();
		    	}
	
			} else if (requestCode == TAKEPHOTO_REQUEST) {
				
				try {
					importImageUri(Uri.fromFile(new File(tempImagePath())));
		    	} catch (Exception e) {
		    		ViewUtils.showShortToast(this, ViewUtils.getStringSafe(R.string.kErrorImportPhoto));
		    		hideFileWip();
		    	}
				
			} else if (requestCode == EDIT_PHOTO_REQUEST) {

				hideFileWip();

				// We need to determine what photo we returned in order to refresh the
				// miniature preview in the thumbnail
				String fileId = data.getStringExtra("fA");
				// Extras named as set by the editor; both ids are needed to rebuild the data path
				// compared below.
				String folderId = data.getStringExtra("dA");
				
				// Sanity check
				if (fileId != null && folderId != null) {
					// Matching compares full data paths built from folder and file ids, so a file
					// with the same id in another folder does not match.
					String currentDataPath = DataStorage.getEntryDataPath(fileId, folderId, "ctf");
					
					// Find the edited file
					// and update its thumbnail
					int entryCount =  filesView.getEntryCount();
					// Linear scan over the file column: only the first matching view is resumed
					// and redrawn, then the loop stops.
					for (int i = 0 ; i < entryCount ; i++) {
						DraggableFrameView itemView = filesView.getItemView(i);
						String entryDataPath = DataStorage.getEntryDataPath(itemView.entry.getId(), itemView.entry.getParentId(), "ctf");
						if (entryDataPath.equals(currentDataPath)) {
							itemView.onResume();
							itemView.invalidate();
							break;
						}
					}
				}
				
				// Display Dropbox or Lite upgrade
				// notifications
				int clickCount = AppSettings.nextClickCount();
				
				// Worked case: in the full version with Dropbox unlinked, the Dropbox dialog
				// appears only when the counter reads exactly 5, 20 or 70; in Lite the upgrade
				// dialog appears on every third click (3, 6, 9, …).
				if (!ViewUtils.isLiteVersion()) {
					if (!AppSettings.getDropboxLinked()) {
					    if (clickCount == 5 || clickCount == 20 || clickCount == 70) {
							showDialog(DROPBOX_DIALOG);
					    }
					}
				} else {
					// Show the demo message every now and then
					// when editing photos
					if (clickCount % 3 == 0) {
						showDialog(LITE_VERSION_DIALOG);
					}
				}
				
			} else if (requestCode == SEARCH_REQUEST) {
				
	        	// The flag defaults to true, so a result without it is treated as a folder
	        	// selection.
	        	Boolean isFolder = data.getBooleanExtra("iC", true);
	        	
	        	if (isFolder) {
	        		String resultPath = data.getStringExtra("C");
	        		if (resultPath != null) {
		        		FSEntry selectedFolder = entryStore.findEntry(resultPath);
		        		
		        		if (selectedFolder != null) {
		        			directoriesView.selectEntry(selectedFolder);
		        		}
	        		}
	        	} else {
	        		String resultFolder = data.getStringExtra("C");
	        		String resultFile = data.getStringExtra("F");
	        		
	        		if (resultFolder != null && resultFile != null) {
		        		
		        		FSEntry selectedFolder = entryStore.findEntry(resultFolder);
		        		FSEntry selectedFile   = entryStore.getEntry(resultFile, resultFolder);
		        		
		        		if (selectedFolder != null && selectedFile != null) {
		        			directoriesView.selectEntry(selectedFolder);
		        			
		        			// The folder is selected first, and the file selection is deferred by
		        			// 100 ms through pendingEntry and pendingRunnable.
		        			if (delayHandler == null) {
		        				delayHandler = new Handler();
		        			}
		        			
		        			pendingEntry = selectedFile;
		    	        	delayHandler.postDelayed(pendingRunnable, 100);
		        		}
	        		}
	        	}
	        	
			} else if (requestCode == SETTINGS_REQUEST) {
			
				// Rebuilds both columns once Settings returns OK.
				refreshViews();
			}
			
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled edit shows the invalid-photo message and hides the spinner started for
			// the edit.
			if (requestCode == EDIT_PHOTO_REQUEST) {
				ViewUtils.showShortToast(this, ViewUtils.getStringSafe(R.string.KInvalidPhotoDetails));
				hideFileWip();
			}
		}
		
		// Cleared after any result so startActivitySafely can launch again.
		launchingActivity = false;
		
	}

	
	
	@Override
	public void onBackPressed() {
		// Back leaves export mode as Cancel would and organize mode as Done would; only in normal
		// mode does it close the activity.
		if (browserState == FileBrowserStates.eFileBrowserExport) {
			onButtonExportCancel(null);
		} else if (browserState == FileBrowserStates.eFileBrowserOrganize) {
			onButtonOrganizeDone(null);
		} else {
			super.onBackPressed();
		}
	}

	// Switch to export mode
	public void onButtonExport(View v) {
    	
    	// Ignored while the overlay animates, like the other mode buttons.
    	if (overlay.isAnimating()) return;

        setBrowserState(FileBrowserStates.eFileBrowserExport);
		showExportMenu();
		hideEmptyFolderHint();
		
    	// The hint toast appears only while the tutorial setting is on.
    	if (AppSettings.getTutorialEnabled()) {
    		ViewUtils.showToastAt(this, ViewUtils.getStringSafe(R.string.kExportSelectPhotos), false, false);
    	}
    }
    
	public void onButtonExportCancel(View v) {
		
		if (overlay.isAnimating()) return;

		// Cancel drops the selection before leaving the mode; Done keeps it.
		exportSelection.clearSelection();
        setBrowserState(FileBrowserStates.eFileBrowserNormal);
		hideExportMenu();
		showEmptyFolderIfNeeded();
    }
    
    public void onButtonExportDone(View v) {
    	
    	if (overlay.isAnimating()) return;

    	// Check the current selection
    	if (exportSelection.getSelectionCount() != 0) {
    		// Show the Dialog
    		showDialog(EXPORT_DIALOG);
    		
    		// ExitMode
            setBrowserState(FileBrowserStates.eFileBrowserNormal);
    		// The dialog is requested before the mode switch. exportSelection is not cleared here,
    		// so onPrepareDialog can still read its count for the button label.
    		hideExportMenu();
    		showEmptyFolderIfNeeded();
    	} else {
    		// An empty selection keeps export mode open and repeats the select-photos hint.
    		ViewUtils.showToastAt(this,ViewUtils.getStringSafe(R.string.kExportSelectPhotos), false, false);
    	}
    }
    
    public void onButtonNew(View v) {
		// A full store shows only the storage-full message instead of the new-entry choices.
		FileSystemStates state = entryStore.getStorageState();
		
        if (FileSystemStates.eFileSystemFull == state) {
			showDialog(FILE_SYS_FULL_DIALOG);
        } else {
	        showDialog(NEW_ACTION_DIALOG);
        }
    }
    
    public void onButtonOrganize(View v) {
    	
    	if (overlay.isAnimating()) return;

        setBrowserState(FileBrowserStates.eFileBrowserOrganize);
		showOrganizeMenu();
		hideEmptyFolderHint();
    }

    public void onButtonOrganizeDone(View v) {
    	
    	if (overlay.isAnimating()) return;
        
    	setBrowserState(FileBrowserStates.eFileBrowserNormal);
		hideOrganizeMenu();
		// Leaving organize mode also calls DropboxManager.refresh.
		showEmptyFolderIfNeeded();

		// Ensure the user has latest content in Dropbox
		DropboxManager.refresh();
    }
    
    public void onButtonSearch(View v) {

    	if (overlay.isAnimating()) return;

    	Intent searchActivity = new Intent(this,Search.class);

    	// Goes through the launchingActivity guard so repeated taps start one Search activity.
    	startActivitySafely(searchActivity, SEARCH_REQUEST);
	}

    Boolean exportWipShown = false;
    
    public void onButtonSettings(View v) {
    	
    	if (overlay.isAnimating()) return;

	    	Intent settingsIntent = new Intent(this, Settings.class);
	    	startActivitySafely(settingsIntent, SETTINGS_REQUEST);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	alignNewButtonPopup();
    }
    
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        
        // Before API level 11 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 11) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
                
    	// 32-bit surface with dithering
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // 32-bit surface with dithering, as the comment above says; the flag sets dithering on the
        // window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

	    // Hardware acceleration, when the setting asks for it
	    ViewUtils.setHardwareAccelerated(this);

	    // Construct view
        ViewUtils.init(this);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_file_browser);
         
		// Permissions check
		requestStoragePermissions();
        
        // When permissions are already granted, state is restored now with the saved bundle;
        // otherwise restoreState(null) runs from onRequestPermissionsResult, and the saved folder
        // and file ids are not read on that path.
        if (permissionsGranted) {
        	restoreState(savedInstanceState);
	    }
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Each branch builds the dialog, shows it and returns it; an unknown id returns null.
		switch (id) {
			
			// File System Dialog
			case FILE_SYS_RETRY_DIALOG:
			case FILE_SYS_FULL_DIALOG: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.kError);
				
				// The retry variant gets a Retry button with RetryStorageListener, while the full
				// variant gets a plain OK that only dismisses.
				if (FILE_SYS_RETRY_DIALOG == id) {
					builder.setMessage(R.string.kStorageError);
					builder.setPositiveButton(R.string.kRetry, new RetryStorageListener(this));
				} else {
					builder.setMessage(R.string.kStorageFull);
					builder.setPositiveButton(R.string.kOkMsg, null);
				}
				
				return builder.create();
			}		
			
			case NEW_ACTION_DIALOG: {
				
	            Dialog newActionDialog = new Dialog(this);
	            newActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            newActionDialog.setContentView(R.layout.dialog_file_browser_new);
	            
	            Button takePhoto = (Button)newActionDialog.findViewById(R.id.ButtonTakePhoto);
	            
	            // Without a camera feature the Take Photo button is hidden rather than bound.
	            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
	            	takePhoto.setOnClickListener(new TakePhotoClickListener(this, newActionDialog));
	            } else {
	            	takePhoto.setVisibility(View.GONE);
	            }
	            
	            Button importPhoto = (Button)newActionDialog.findViewById(R.id.ButtonImportPhoto);
	            importPhoto.setOnClickListener(new ImportPhotoClickListener(this, newActionDialog));
	
	            Button newCategory = (Button)newActionDialog.findViewById(R.id.ButtonNewCategory);
	            newCategory.setOnClickListener(new NewCategoryClickListener(this, newActionDialog));
	            
	            Button cancelNew = (Button)newActionDialog.findViewById(R.id.ButtonCancelNew);
	            cancelNew.setOnClickListener(new CancelNewClickListener(this, newActionDialog));
	            
	            newActionDialog.show();
	            
	            return newActionDialog;
			}
			
			case NEW_DIALOG: {
				
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.dialog_new_category, null);               
	
		        // Title
		        TextView title = (TextView)layout.findViewById(R.id.title_text);
		        title.setText(ViewUtils.getStringSafe(R.string.kNewFolder));         
	
		        // Text
		        EditText categoryEditText = (EditText)layout.findViewById(R.id.category_text);
		        // The inflated id is replaced so onPrepareDialog can find this field by
		        // DIALOG_TEXT_INPUT_ID and clear it before each show.
		        categoryEditText.setId(DIALOG_TEXT_INPUT_ID);
		        categoryEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
		        							  InputType.TYPE_CLASS_TEXT);
	
		        final AlertDialog newFolderDialog = (new AlertDialog.Builder(this)).setView(layout).create();
		        
		        // Cancel
		        Button cancel = (Button)layout.findViewById(R.id.cancel);
		        cancel.setOnClickListener(new CancelNewFolderListener(this, newFolderDialog));
		        
		        // OK Button
		        Button okButton = (Button)layout.findViewById(R.id.ok);
		        okButton.setOnClickListener(new NewFolderOkListener(this, categoryEditText, newFolderDialog));
		        
		        categoryEditText.setOnFocusChangeListener(new FolderNameFocusListener(this, newFolderDialog));
		        categoryEditText.requestFocus();
		      
		        // Show the dialog
		        newFolderDialog.show();
		        
		        return newFolderDialog;
			}
			
			case DELETE_FILE_DIALOG:
			case DELETE_FOLDER_DIALOG: {

		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.custom_dialog, null);               
	
		        // Title
		        TextView title = (TextView)layout.findViewById(R.id.title_text);
		        title.setText(ViewUtils.getStringSafe(R.string.kDeleteMsg));
		        
		        // custom_dialog is shared by several dialogs: here the plain OK and Delete buttons
		        // are hidden and the red OK is shown; its listener is bound in onPrepareDialog
		        // because it depends on the file/folder choice and editedEntry.
		        layout.findViewById(R.id.delete).setVisibility(View.GONE);
		        layout.findViewById(R.id.ok).setVisibility(View.GONE);

		        // Text
		        TextView deleteMsgTextView = new TextView(this);
		        deleteMsgTextView.setTextColor(getApplication().getResources().getColor(R.color.dark_text_color));
		        // The id lets onPrepareDialog find this label and fill in the entry name on every
		        // show.
		        deleteMsgTextView.setId(DELETE_MSG_TEXT_ID);
		        deleteMsgTextView.setGravity(Gravity.CENTER);
	
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        ((RelativeLayout)layout.findViewById(R.id.content_group)).addView(deleteMsgTextView, layoutParams);

		        // OK Button
		        Button okButton = (Button)layout.findViewById(R.id.ok_red);
		        okButton.setVisibility(View.VISIBLE);
		        
		        AlertDialog.Builder confirmDeleteFolderBuilder = new AlertDialog.Builder(this);
		        confirmDeleteFolderBuilder.setView(layout);
		        
		        final AlertDialog alert = confirmDeleteFolderBuilder.create();
		        
		        // Cancel
		        Button cancel = (Button)layout.findViewById(R.id.cancel);
	        	cancel.setOnClickListener(new CancelDeleteListener(this, alert));

		        // Show
		        alert.show();
	
		        return alert;
			}
			
			case EDIT_FILE_DIALOG:
			case EDIT_FOLDER_DIALOG: {
				
				// Set when the dialog was requested for a file rather than a folder; passed to
				// DeleteEntryListener below.
				Boolean editingFile = (EDIT_FILE_DIALOG == id);
				
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.dialog_edit_entry, null);               
	
		        // Title
		        if (EDIT_FILE_DIALOG == id) {
		        	TextView title = (TextView)layout.findViewById(R.id.title_text);
		        	title.setText(ViewUtils.getStringSafe(R.string.kFileName));
		        } else {
		        	TextView title = (TextView)layout.findViewById(R.id.title_text);
		        	title.setText(ViewUtils.getStringSafe(R.string.kFolderName));
		        }
	
		        // Text
		        final EditText entryEditText = (EditText)layout.findViewById(R.id.entry_text);
		        entryEditText.setId(DIALOG_TEXT_INPUT_ID);
		        entryEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
		        							  InputType.TYPE_CLASS_TEXT);
		        
		        // Color button listeners
		        for (int colorIndex = 0; colorIndex < 9; colorIndex++) {
			        // Nine buttons tagged button_color_0 to button_color_8 are bound. A missing
			        // tag makes findViewWithTag return null and the exception skips that index.
			        // The previews are looked up by their layout ids here, so this loop must run
			        // before the ids are replaced below.
			        try {
			        	View previewTop    =  layout.findViewById(R.id.preview_top);
			        	View previewBottom =  layout.findViewById(R.id.preview_bottom);
			        	ImageButton button =  (ImageButton)layout.findViewWithTag("button_color_" + colorIndex);
			        	button.setOnClickListener(new ColorButtonListener(this, previewTop, colorIndex, previewBottom));
			        } catch (Exception e) {
			        	// Do nothing
			        }
		        }
		        // After this, the previews answer only to DIALOG_TOP_BORDER_ID and
		        // DIALOG_BOTTOM_BORDER_ID, the ids onPrepareDialog uses to color them.
		        layout.findViewById(R.id.preview_top).setId(DIALOG_TOP_BORDER_ID);
		        layout.findViewById(R.id.preview_bottom).setId(DIALOG_BOTTOM_BORDER_ID);

		        // Create dialog
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(layout);
		        
		        final AlertDialog alert = builder.create();
			        
				// Cancel
		        Button cancel = (Button)layout.findViewById(R.id.cancel);
	    		cancel.setOnClickListener(new CancelEntryListener(this, alert));
	            
	    		// Delete
	    		Button delete = (Button)layout.findViewById(R.id.delete);
	    		// DeleteEntryListener gets the file/folder flag fixed at creation, which matches
	    		// because each dialog id is created separately.
	    		delete.setOnClickListener(new DeleteEntryListener(this, editingFile, alert));

	    		// Add some space below the delete button
	    		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)delete.getLayoutParams();
	    		layoutParam.bottomMargin = ViewUtils.dpToPx(10);
	    		delete.setLayoutParams(layoutParam);

	    		// The OK listener is bound in onPrepareDialog instead, since it captures the
	    		// current editedEntry state on each show.
	    		entryEditText.setOnFocusChangeListener(new EntryNameFocusListener(this, alert));
		        entryEditText.requestFocus();
		      
		        // Show
		        alert.show();

		        return alert;
			}
			
			case EXPORT_DIALOG: {
				
	            // Three export targets plus Cancel; the image button's singular or plural label is
	            // set in onPrepareDialog from the selection count.
	            Dialog exportDialog = new Dialog(this);
	            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            exportDialog.setContentView(R.layout.dialog_export);
	           
	            Button exportImage = (Button)exportDialog.findViewById(R.id.ButtonExportImage);
	            exportImage.setOnClickListener(new ExportImageListener(this, exportDialog));
	            	
	            // Create PDF Report 
	            Button exportPDF = (Button)exportDialog.findViewById(R.id.ButtonExportPDF);
	            exportPDF.setOnClickListener(new ExportPdfListener(this, exportDialog));
	            
	            // Export to gallery
	            Button exportGallery = (Button)exportDialog.findViewById(R.id.ButtonExportGallery);
	            exportGallery.setOnClickListener(new ExportGalleryListener(this, exportDialog));
	            
	            // Cancel Export
	            Button cancelExport = (Button)exportDialog.findViewById(R.id.ButtonExportCancel);
	            cancelExport.setOnClickListener(new ExportCancelListener(this, exportDialog));

	            exportDialog.show();

	            return exportDialog;
			}

			// Dropbox setup suggestion
			case DROPBOX_DIALOG: {
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.custom_dialog, null);               
	
		        // Title
		        TextView title = (TextView)layout.findViewById(R.id.title_text);
		        title.setText("Dropbox");         

		        layout.findViewById(R.id.delete).setVisibility(View.GONE);
		        layout.findViewById(R.id.ok_red).setVisibility(View.GONE);
		        
		        // Text
		        TextView messageTextView = new TextView(this);
		        // The dialog id doubles as the message view's id.
		        messageTextView.setId(DROPBOX_DIALOG);
		        messageTextView.setGravity(Gravity.CENTER);
		        messageTextView.setText("\n" + ViewUtils.getStringSafe(R.string.kDropboxSetup) + "\n");
		        messageTextView.setTextColor(getApplication().getResources().getColor(R.color.dark_text_color));
		      
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        ((RelativeLayout)layout.findViewById(R.id.content_group)).addView(messageTextView, layoutParams);

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(layout);
		        
		        final AlertDialog alert = builder.create();

		    	// OK Button
		    	Button okButton = (Button)layout.findViewById(R.id.ok);
		    	okButton.setOnClickListener(new DropboxOkListener(this, alert));
		    	
		    	// Ignore Button
		    	Button ignoreButton = (Button)layout.findViewById(R.id.cancel);
		    	ignoreButton.setOnClickListener(new DropboxCancelListener(this, alert));

		    	alert.show();
		    	
		    	return alert;
			}
			
			// Lite version controller
			case LITE_VERSION_DIALOG: {
		        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        View layout = inflater.inflate(R.layout.custom_dialog, null);               
	
		        // Title
		        TextView title = (TextView)layout.findViewById(R.id.title_text);
		        title.setText(ViewUtils.getStringSafe(R.string.kLiteUpgradeTitle));          

		        layout.findViewById(R.id.delete).setVisibility(View.GONE);
		        layout.findViewById(R.id.ok_red).setVisibility(View.GONE);
		        
		        // Text
		        TextView deleteMsgTextView = new TextView(this);
		        // The dialog id doubles as the message view's id, as in DROPBOX_DIALOG.
		        deleteMsgTextView.setId(LITE_VERSION_DIALOG);
		        deleteMsgTextView.setGravity(Gravity.LEFT);
		        deleteMsgTextView.setTextColor(getApplication().getResources().getColor(R.color.dark_text_color));
		        deleteMsgTextView.setText(ViewUtils.getStringSafe(R.string.kLiteUpgradeDetails));
		      
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        ((RelativeLayout)layout.findViewById(R.id.content_group)).addView(deleteMsgTextView, layoutParams);

		        // Upgrade button
		        Button okButton = (Button)layout.findViewById(R.id.ok);
		    	// The shared OK button is relabeled as the upgrade action.
		    	okButton.setText(R.string.kLiteUpgrade);
		    	
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(layout);
		        
		        final AlertDialog alert = builder.create();

		    	okButton.setOnClickListener(new UpgradeOkListener(this, alert));
		    	
		    	// Ignore Button
		    	Button ignoreButton = (Button)layout.findViewById(R.id.cancel);
		    	ignoreButton.setOnClickListener(new UpgradeCancelListener(this, alert));
		    	
		    	alert.show();
		    	
		    	return alert;
			}
		}
		return null;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here; other items go to the default handling.
        if (item.getItemId() ==  R.id.menu_help) {
        	
        	Intent helpIntent =  new Intent(this, Help.class);
            startActivity(helpIntent);
            
        	return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Dropbox is disconnected on every pause and reconnected in onResume, and the progress
    	// section is hidden so it is not left visible on return.
    	DropboxManager.disconnect();
    	
		hideDropboxSection();
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showDialog, including the first, so text and listeners here always
		// reflect the current editedEntry and selection.
		switch (id) {
		
			case DELETE_FILE_DIALOG:
			case DELETE_FOLDER_DIALOG: {
				
	            final Boolean deleteFile = (DELETE_FILE_DIALOG == id);
	            final AlertDialog alert = (AlertDialog)dialog;
	            
	            // Any exception, such as a null editedEntry or a missing view, skips the update
	            // and leaves the dialog as it was.
	            try {
		            TextView deleteMsgTextView = ((TextView)alert.findViewById(DELETE_MSG_TEXT_ID));
		    		
		    		// File deletion
		    		if (deleteFile) {
		    			// Builds a newline, the prompt, the entry name in quotes and a trailing
		    			// newline; folders get an extra line about their content.
		    			deleteMsgTextView.setText("\n" +  ViewUtils.getStringSafe(R.string.kFileDeleteEntry) + " \"" + editedEntry.getName() + "\"\n");
		    		}
		    		// Folder deletion
		    		else {
		    			deleteMsgTextView.setText("\n" + ViewUtils.getStringSafe(R.string.kFolderDeleteEntry) + " \"" + editedEntry.getName() + "\"" + "\n"
		    															  + ViewUtils.getStringSafe(R.string.kFolderDeleteContent) + "\n");
		    		}
	
		    		Button okRedButton = (Button)alert.findViewById(R.id.ok_red);
					// Rebound on every show so the listener carries the current file/folder flag.
					okRedButton.setOnClickListener(new DeleteConfirmListener(this, deleteFile, alert));
		            	
	            } catch (Exception e) {
	            	
	            }
	    		break;
			}	
		
			case EDIT_FILE_DIALOG:
			case EDIT_FOLDER_DIALOG: {
				
		            final Boolean editingFile = (EDIT_FILE_DIALOG == id);
		            
		            final AlertDialog alert = (AlertDialog)dialog;
		            
		            try {
			        	
			        	final EditText entryEditText = (EditText)alert.findViewById(DIALOG_TEXT_INPUT_ID);
			        	
				        // Cleared before appending so the previous entry's text never remains.
				        entryEditText.setText("");
				        entryEditText.append(editedEntry.getName());
				        entryEditText.requestFocus();
				        
				        // Selected color
				        selectedColor = editedEntry.getColor();
				    	View previewTop    = alert.findViewById(DIALOG_TOP_BORDER_ID);
				    	View previewBottom = alert.findViewById(DIALOG_BOTTOM_BORDER_ID);
				        // The previews use the derived border color, not the raw entry color.
				        final int borderColor = DraggableFrameView.getBorderColor(editedEntry.getColor());
				        if (previewTop != null) {
				        	previewTop.setBackgroundColor(borderColor);
				        }
				    	if (previewBottom != null) {
				    		previewBottom.setBackgroundColor(borderColor);
				    	}
			            
				    	// OK Button
				    	Button okButton = (Button)alert.findViewById(R.id.ok);
				    	// Rebound on each show with the current field, file/folder flag and
				    	// dialog.
				    	okButton.setOnClickListener(new EntryOkListener(this, entryEditText, editingFile, alert));
		            	
		            } catch (Exception e) {
		            	
		            }
					
					break;
			}		
		
			case EXPORT_DIALOG: {
				try {
		            Button exportImage = (Button)dialog.findViewById(R.id.ButtonExportImage);

		            // Plural label when more than one item is selected, singular for exactly one.
		            if (exportSelection.getSelectionCount() > 1) {
		            	exportImage.setText(ViewUtils.getStringSafe(R.string.kSendImages));
		            } else {
		            	exportImage.setText(ViewUtils.getStringSafe(R.string.kSendImage));
		            }
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
				break;
			}
		
			case NEW_DIALOG: {
				EditText categoryEditText = (EditText)dialog.findViewById(DIALOG_TEXT_INPUT_ID);
	            
				categoryEditText.setText("");
				categoryEditText.requestFocus();
				break;
			}
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_RESTORE_CHECK_REQUEST) {
	        // Needs at least four results with all of the first four granted; otherwise the
	        // missing-permissions dialog is shown and state is not restored.
	        if (grantResults.length >= 4 &&
	        		grantResults[0] == PackageManager.PERMISSION_GRANTED && 
	        		grantResults[1] == PackageManager.PERMISSION_GRANTED && 
	        		grantResults[2] == PackageManager.PERMISSION_GRANTED && 
	        		grantResults[3] == PackageManager.PERMISSION_GRANTED) {
	        	// A null bundle makes initViews run its storage check, as on a fresh start.
	        	restoreState(null);
	        } else {
	        	showMissingPermissionsDialog();
	        }
		} else if (requestCode == PRIVILEGED_CAMERA_REQUEST) {
			// A denial does nothing; the user can tap Take Photo again.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} 
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.init(this);
		
		// Clears the launch guard, including after returns from activities that posted no result
		// through onActivityResult.
		launchingActivity = false;
		
		checkPermissions();
		// Stops before the Dropbox connection while permissions are missing; restoreState, which
		// builds dropboxMessenger, waits on the same grant.
		if (!permissionsGranted) return;
	    
		// Route Dropbox messages to this activity
		DropboxManager.messenger = dropboxMessenger;
		DropboxManager.connect();

		// Returning from the camera or picker skips the refresh; the flag is cleared on every
		// resume that reaches this point.
		if (!launchingExternal) {
			try {
				DropboxManager.refresh();
	    	
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
		
		launchingExternal = false;
        ErrorLogger.reset();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save current folder and file
		if (currentFolder != null) {
			// The keys SD, SF, SED and SEF are read back in restoreState; each is written only
			// when its entry is non-null.
			outState.putString("SD", currentFolder.getId());
		}

		if (currentFile != null) {
			outState.putString("SF", currentFile.getId());
		}
		
		// Save edited entry folder and name
		if (editedEntry != null) {
			// An edited entry is saved as parent id plus id, the pair restoreState passes to
			// getEntry.
			outState.putString("SED", editedEntry.getParentId());
			outState.putString("SEF", editedEntry.getId());
		}
	}

	public void onUpgrade(View v) {
		openAppStore();
	}

    public void refreshViews() {
    	directoriesView.refresh();
    	filesView.refresh();
		// Brought to front after the refresh so the rebuilt columns do not cover the Dropbox
		// section.
		bringDropboxSectionToFront();
    }
     
    protected void setupUpgradeButton() {
    	try {
    		// A missing view throws when the listener is set; the exception is caught and logged.
    		View upgradeButton = (View)findViewById(R.id.upgrade_button);
    	      upgradeButton.setOnClickListener(new UpgradeButtonListener(this));
    	} catch (Exception e) {
    		ErrorLogger.logError(e);
    	}
	}
	
    // Manual camera permission request
	protected void requestCameraPermission() {
		// The result arrives in onRequestPermissionsResult under PRIVILEGED_CAMERA_REQUEST.
		try {
		    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PRIVILEGED_CAMERA_REQUEST);
		} catch (Exception e) {
			// Do nothing
		}
	}
	
	public void showDropboxProgress() {
		
		try {
			// Display container
			View dropboxSection = findViewById(R.id.dropbox_section);
			// Visibility is set on every call, but the fade-in runs only when dropboxSectionShown
			// was false, so repeated progress messages do not restart it.
			dropboxSection.setVisibility(View.VISIBLE);

			if (!dropboxSectionShown) {
				dropboxSectionShown = true;
				ViewUtils.fadeIn(dropboxSection);
			}
			
			bringDropboxSectionToFront();
			
			// Display the progress bar
			ProgressBar dropboxProgress = (ProgressBar)findViewById(R.id.dropbox_progress);
			dropboxProgress.setVisibility(View.VISIBLE);
			// Values passed to setDropboxProgress are read against a maximum of 100.
			dropboxProgress.setMax(100);
	
			// Display the progress spinner
			ProgressBar dropboxSpinner  = (ProgressBar)findViewById(R.id.dropbox_spinner);
			dropboxSpinner.setVisibility(View.VISIBLE);
			dropboxSpinner.setEnabled(true);
			
			// Set the Title label
			((TextView)findViewById(R.id.dropbox_title)).setVisibility(View.VISIBLE);
			
			// Hide error label
			((TextView)findViewById(R.id.dropbox_error)).setVisibility(View.GONE);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
	
	protected void refreshEmptyFolder() {
		
		// The hint is shown only when the tutorial is on and the current folder's list is non-null
		// and empty; a null list hides it.
		if (!AppSettings.getTutorialEnabled()) {
			hideEmptyFolderHint();
		}
		
		ArrayList<FSEntry> childEntries = entryStore.listEntries(currentFolder.getId());
		if (childEntries != null && childEntries.size() == 0) {
			showEmptyFolderIfNeeded();
		} else {
			hideEmptyFolderHint();
		}
	}
	
	// Update the export counter
	public void updateExportCount() {
		// Example: with three selected items the button reads the export label followed by " (3)".
		int selectionCount = exportSelection.getSelectionCount();
		Button exportButton = (Button)findViewById(R.id.export_done_content);

		// Set the button text if the button is present
		if (exportButton != null) {
			exportButton.setText(ViewUtils.getStringSafe(R.string.kMenuExport) + " (" + selectionCount + ")");
		}
	}
	
	public void showEmptyFolderIfNeeded() {
		
    	// With the tutorial off this never shows the hint, and it never hides one either.
    	if (!AppSettings.getTutorialEnabled()) return;
		
		ArrayList<FSEntry> childEntries = entryStore.listEntries(currentFolder.getId());
		if (childEntries != null && childEntries.size() == 0) {
			// Display the empty folder hint
			View emptyFolderLabel = findViewById(R.id.empty_folder);
			
			if (emptyFolderLabel != null) {
				emptyFolderLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showExportWip() {
		
		// Display the progress spinner
		try {
			View progress = findViewById(R.id.export_wip);
			progress.setVisibility(View.VISIBLE);
			
			// The first show fades in and primes the label at index 1 of the selection count;
			// later calls only keep the view visible.
			if (!exportWipShown) {
				ViewUtils.fadeIn(progress);
				exportWipShown = true;
				updateExportProgress(1);
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
	
	public void showFileWip() {
		
		// Display the progress spinner
		View progress = findViewById(R.id.file_wip);
		
		if (progress != null) {
			// Brought to front so the spinner is drawn above the columns.
			progress.bringToFront();
			progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes permissionsGranted, then asks for the whole REQUIRED_PERMISSIONS set only when
	 * something is missing; any exception from the request is ignored.
	 */
	protected void requestStoragePermissions() {
		
		// Reset state
		checkPermissions();
		
        // Ask for the missing permissions
  		if (!permissionsGranted) {
  			try {
  		        ActivityCompat.requestPermissions(this, FileBrowserActivity.REQUIRED_PERMISSIONS, FileBrowserActivity.PERMISSION_RESTORE_CHECK_REQUEST);
  		    } catch (Exception e) {
  		        // Do nothing
  		    }
  		}
	}  
	public void openAppStore() {
    	// The store build decides which app-store scheme is opened; when no activity handles that
    	// scheme, the web page for the same listing is opened instead.
    	if (ViewUtils.isAmazonBuild()) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=B010BH6ADM")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=B010BH6ADM")));
			}
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.qualenix.photomeasures")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.qualenix.photomeasures")));
			}
		}
	}
	
    /**
     * Clearing the file column can reorder views, so the Dropbox section is raised again
     * afterwards.
     */
    public void clearCurrentFile() {
    	currentFile = null;
		filesView.clearContents();		
    	bringDropboxSectionToFront();
    }
    
    public String tempImagePath() {
    	// One fixed file in the cache directory, shared by the camera and picker paths; each path
    	// deletes it before writing.
    	return getCacheDir().getAbsolutePath() + "/tmp.jpg";
    }

    public void hideDropboxSection() {

    	try {
	    	// Hide container
			if (dropboxSectionShown) {
				// Fades out only when the section is marked shown; the spinner is hidden either
				// way.
				dropboxSectionShown = false;
				View progress = findViewById(R.id.dropbox_section);
		    	ViewUtils.fadeOut(progress);
			}
	    	
	    	// Spinner off
	    	ProgressBar dropboxSpinner  = (ProgressBar)findViewById(R.id.dropbox_spinner);
	    	dropboxSpinner.setVisibility(View.GONE);
    	} catch (Exception e) {
			ErrorLogger.logError(e);
		}
    }

	
	public void showDropboxError() {
		
		try {
			// Hide container
			if (dropboxSectionShown) {
				// Same fade-out as hideDropboxSection, then the title is hidden and the error
				// label made visible.
				dropboxSectionShown = false;
				View progress = findViewById(R.id.dropbox_section);
				ViewUtils.fadeOut(progress);
			}
			
	    	ProgressBar dropboxSpinner  = (ProgressBar)findViewById(R.id.dropbox_spinner);
			dropboxSpinner.setVisibility(View.GONE);
			
			// Hide the title label
			((TextView)findViewById(R.id.dropbox_title)).setVisibility(View.GONE);
			
			// Set error label
			((TextView)findViewById(R.id.dropbox_error)).setVisibility(View.VISIBLE);
		
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}

	public void hideEmptyFolderHint() {
		// Hide the empty folder hint
		View emptyFolderLabel = findViewById(R.id.empty_folder);
		
		if (emptyFolderLabel != null) {
			emptyFolderLabel.setVisibility(View.GONE);
		}
	}

	public void hideExportWip() {
		
		try {
			// Fades out only when the spinner was marked shown, so repeated calls do nothing more.
			if (exportWipShown) {
				exportWipShown = false;
				View progress = findViewById(R.id.export_wip);
				ViewUtils.fadeOut(progress);
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
  

	// Restore view states after possible rotation
	private void restoreState(Bundle savedInstanceState) {
		
		// Create entry store
		loadEntryStore();
		
		// Everything below needs entryStore, which is why this runs only after permissions are
		// granted.
		items = new ArrayList<DraggableFrameView>();

		if (null != savedInstanceState) {

			// Restore current folder
			String currentFolderName = savedInstanceState.getString("SD");
			
			// A saved id that no longer exists leaves currentFolder as findEntry returned it.
			if (currentFolderName != null) {
				currentFolder = entryStore.findEntry(currentFolderName);
			}

			// Restore current file
			String currentFileName = savedInstanceState.getString("SF");

			// The file is looked up inside the saved folder, so both keys must be present.
			if (currentFolderName != null && currentFileName != null) {
				currentFile = entryStore.getEntry(currentFileName, currentFolderName);
			}

			// File entry being edited (name or color change or other deletion operation)
			String currentEditEntryFolder = savedInstanceState.getString("SED");
			String currentEditEntryFile = savedInstanceState.getString("SEF");
			
			if (currentEditEntryFolder != null && currentEditEntryFile != null) {
				editedEntry = entryStore.getEntry(currentEditEntryFile, currentEditEntryFolder);
			}
		}
		
        // Build the view
		initViews((savedInstanceState == null));
        
		// Resets the launch guard for the rebuilt activity.
		launchingActivity = false;
		
        // Create export messengers
        exportMessenger = new Messenger(exportProgressHandler);
        // The selection is created after initViews, so nothing in initViews may use it.
        exportSelection = new ExportSelection();
        exportSelection.owner = this;
        
        dropboxMessenger = new Messenger(dropboxHandler);
             
        // Align popup to button position
        alignNewButtonPopup();

        setupUpgradeButton();
        
		// Activate optional lite upgrade section
        if (ViewUtils.isLiteVersion()) {
    		// In Lite builds the upgrade section is made visible; a missing view is logged.
    		try {
        		View SltDroplet = (View)findViewById(R.id.upgrade_section);
        		SltDroplet.setVisibility(View.VISIBLE);
    		} catch (Exception e) {
    			ErrorLogger.logError(e);
    		}
        }
	}
	
    /**
     * Checks whether a set of permissions are granted.
     */
    protected void checkPermissions() {
      // Covers the whole REQUIRED_PERMISSIONS array; CAMERA is checked separately in takePhoto.
      permissionsGranted = hasPermissions(this, REQUIRED_PERMISSIONS);
    }

    
    private void updateExportProgress(int fileIndex) {
    	
    	TextView exportWipText =  (TextView)findViewById(R.id.export_wip_text);
		
    	if (exportWipText != null) {
    		// Example: at index 2 with three selected items the label reads the exporting text,
    		// "...", a line break and "2/3".
    		exportWipText.setText(ViewUtils.getStringSafe(R.string.kExporting) + "...\n" + (fileIndex) + "/" + exportSelection.getSelectionCount());
    	}
		
	}

    // True when every given permission is granted
    private static boolean hasPermissions(Context context, String... permissions) {
    	// Returns false at the first permission not granted; a null context or array returns true,
    	// and an exception while checking one permission skips it.
    	if (context != null && permissions != null) {
    		for (String permission : permissions) {
    			try {
    				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
    					return false;
    				}
    			} catch (Exception e) {
    				// Do nothing
    			}
    		}
    	}
    	return true;
    }

    /**
     * Builds and shows the view
     * @param checkStorage check that the storage is valid
     */
	public void initViews(Boolean checkStorage) {
		
		// With checkStorage true and an invalid storage state, only the retry dialog is shown and
		// the views are not looked up.
		if (checkStorage && FileSystemStates.eFileSystemInvalid == entryStore.getStorageState()) {
			showDialog(FILE_SYS_RETRY_DIALOG);
		} else {
			 browserState = FileBrowserStates.eFileBrowserNormal;
		
		        // Fill categories at startup
		        addDefaultFolders();
		        // Runs after the first-run seeding so it only creates a folder when the store is
		        // still empty.
		        ensureDefaultFolder();
		        
		        directoriesView = (Directories)findViewById(R.id.directories);
		        filesView = (Files)findViewById(R.id.files);
		        overlay = (FileBrowserOverlay)findViewById(R.id.file_browser_overlay);
		        
		        // Storage and controller are set before each refresh, since refresh reads from
		        // them.
		        directoriesView.setStorage(entryStore);
		        directoriesView.controller = this;
		
		        directoriesView.refresh();
		        
		        filesView.setStorage(entryStore);
		        filesView.controller = this;
		        
		        filesView.refresh();
		}
	}

	public void setBrowserState(FileBrowserStates browserState) {
		
		// The exit hooks compare against the previous state, which is why browserState is assigned
		// only at the end.
		if (FileBrowserStates.eFileBrowserNormal == browserState) {
			if (this.browserState == FileBrowserStates.eFileBrowserOrganize) {
				exitOrganizeMode();
			}
			if (this.browserState == FileBrowserStates.eFileBrowserExport) {
				exitExportMode();
			}
		} else if (FileBrowserStates.eFileBrowserOrganize == browserState) {
			enterOrganizeMode();
		} else if (FileBrowserStates.eFileBrowserExport == browserState) {
			enterExportMode();
		}

		this.browserState = browserState;
	}
	/**
	 * While a launch is pending, further calls are dropped; the flag clears when a result arrives
	 * or the activity resumes.
	 */
	public void startActivitySafely(Intent intent, int requestCode) {

		if (!launchingActivity) {

			launchingActivity = true;

			startActivityForResult(intent, requestCode);
		}
	}

	private void copyStream(InputStream inputStream, File tempFile) throws IOException {
		
		FileOutputStream outputStream = null;
		// Copies in 1024-byte chunks: a 2500-byte stream is written as 1024, 1024 and 452 bytes,
		// and the loop stops when read returns -1 (or 0).
		byte[] buffer = new byte[1024];
		
		try {
			outputStream = new FileOutputStream(tempFile);
			
			for (int readLength=0; (readLength=inputStream.read(buffer)) > 0; ) {
				outputStream.write(buffer, 0, readLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing; the finally block still closes both
			// streams, and close failures are only logged.
			throw e;
		} finally {
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
			}
		}
	}
  
    private void importImageUri(Uri data) {
    	// Create progress bar
    	showFileWip();
    	
    	try {
    		// The spinner is shown before the import thread starts, so the screen shows work in
    		// progress at once; a failure to start the thread is logged.
    		new Thread(new ImportUriThread(this, data, this)).start();
    	} catch (Exception e) {
    		ErrorLogger.logError(e);
    	}
    }
    
    static class ExportProgressHandler extends Handler {
    	WeakReference<FileBrowserActivity> activity;
    	
    	ExportProgressHandler(FileBrowserActivity activity) {
    		this.activity = new WeakReference<>(activity); 
    	}
    	
    	@Override
        public void handleMessage(Message msg) {
        	
        	// The activity may already be gone, in which case the message is dropped.
        	FileBrowserActivity parent = activity.get();
        	
        	if (parent != null) {
	        	// Only EXPORT_PROGRESS_STATUS is handled; other arg1 values are ignored.
	        	switch (msg.arg1) {
	        		case EXPORT_PROGRESS_STATUS: {
	    	        	parent.updateExportProgress(msg.arg2);
	        			break;
	        		}
	        	}
        	}
        }
    }

    // Handles the Dropbox sync status messages
    static class DropboxHandler extends Handler {
    	WeakReference<FileBrowserActivity> activity;
    	
    	DropboxHandler(FileBrowserActivity activity) {
    		this.activity = new WeakReference<>(activity);
    	}
    	
    	@Override
        public void handleMessage(Message msg) {
        	
        	FileBrowserActivity parent = activity.get();
        	
        	if (parent != null) {
        		// arg1 carries the sync status and arg2 the progress value; done and failed also
        		// refresh both columns.
        		int status = msg.arg1;
        		if (status == DropboxManager.SYNC_DONE) {
        			parent.hideDropboxSection();
        			parent.refreshViews();
        		} else if (status == DropboxManager.SYNC_FAILED) {
        			parent.showDropboxError();
        			parent.refreshViews();
        		} else if (status == DropboxManager.SYNC_STARTED) {
        			// A start message shows the section only if it is not already shown, then
        			// applies the initial progress.
        			if (!parent.dropboxSectionShown) {
        				parent.showDropboxProgress();
        			}
        			parent.setDropboxProgress(msg.arg2);
        		} else if (status == DropboxManager.SYNC_PROGRESS) {
        			parent.setDropboxProgress(msg.arg2);
        		}
        	}
        }
    }

    public void setDropboxProgress(int progress) {
    	
		try {
			// A missing progress view is logged rather than thrown.
			ProgressBar dropboxProgress = (ProgressBar)findViewById(R.id.dropbox_progress);
			dropboxProgress.setProgress(progress);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
    }
    
    public void onTouchIntercepted(View view) {
    }

    public Boolean canAddMoreFiles() {
    	
    	try {
	    	// Only Lite builds are limited; the full version always returns true.
	    	if (ViewUtils.isLiteVersion()) {
	    		
	    		// Get the list of all root entries
	    		int fileCount = 0;
	    		// Counts the entries inside every root folder. Example: folders holding 1 and 1
	    		// entries give 2, which reaches the Lite limit of 2, so the toast is shown and
	    		// false is returned.
	    		ArrayList<FSEntry> rootEntries = entryStore.listRootEntries();
	    		if (rootEntries != null && rootEntries.size() > 0) {
		    		for (FSEntry rootEntry : rootEntries) {
		    			
		    			// Get the file count in this root entry
		    			ArrayList<FSEntry> resultEntries = entryStore.listEntries(rootEntry.getId());
		    			if (resultEntries != null) {
		        			fileCount += resultEntries.size();
		    			}
		    		}
	    		}
	    		
	    		if (fileCount >= EDIT_FILE_COUNT_LIMIT) {
		    		ViewUtils.showToastAt(this, ViewUtils.getStringSafe(R.string.kLiteFileLimitReachedDetails), false, false);
		    		return false;
		    	} else {
		        	return true;
		        }
	    		
	    	} else {
	    		return true;
	    	}
    	} catch (Exception e) {
			// Any error while counting is logged and allows the addition.
			ErrorLogger.logError(e);
			return true;
		}
    }
}
