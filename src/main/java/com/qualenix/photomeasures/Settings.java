/*
 * Shows the app settings and writes them back. Checkboxes and radio groups are filled from
 * AppSettings in onCreate and read back into it in saveState. Each of the three colour groups gets
 * one button per palette colour. While the screen is resumed, it shows the Dropbox link and sync
 * state and, during a sync, polls it through handler and syncPollTask.
 */
package com.qualenix.photomeasures;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualenix.utils.DropboxManager;
import com.qualenix.utils.ViewUtils;

public class Settings extends BaseActivity {
	/**
	 * The poll, reset and dialog helpers post to this handler. It was created with the activity,
	 * so every posted task runs on the main thread.
	 */
	final Handler handler = new Handler();
	final Runnable syncPollTask = new DropboxSyncPollTask(this);
	/**
	 * True while the sync button shows the synchronizing label. updateDropboxStatus compares it
	 * with the real state, so it reacts to each change only once.
	 */
	boolean isSynchronizing = false;

	private CheckBox tutorial;
	private CheckBox compress;
	private CheckBox hardwareAcceleration;
	private RadioGroup exportRes;
	private RadioGroup lineColor;
	private RadioGroup angleColor;
	private RadioGroup textColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		tutorial = findViewById(R.id.settings_tutorial);
		compress = findViewById(R.id.settings_compress);
		hardwareAcceleration = findViewById(R.id.settings_hw_accel);
		exportRes = findViewById(R.id.settings_export_res);
		lineColor = findViewById(R.id.settings_line_color);
		angleColor = findViewById(R.id.settings_angle_color);
		textColor = findViewById(R.id.settings_text_color);

		addPalette(lineColor);
		addPalette(angleColor);
		addPalette(textColor);

		tutorial.setChecked(AppSettings.getTutorialEnabled());
		compress.setChecked(AppSettings.getCompressExports());
		hardwareAcceleration.setChecked(AppSettings.getHardwareAcceleration());
		checkValue(exportRes, AppSettings.getExportRes());
		checkValue(lineColor, AppSettings.getLineColor());
		checkValue(angleColor, AppSettings.getArrowColor());
		checkValue(textColor, AppSettings.getTextColor());

		/* The browser refreshes its views when settings return */
		setResult(RESULT_OK);
	}

	@Override
	protected void onResume() {
		super.onResume();

		DropboxManager.connect();

		// A sync that is still running is polled again after 2 seconds.
		if (updateDropboxStatus() == false) {
			handler.postDelayed(syncPollTask, 2000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden; onResume starts it again.
		handler.removeCallbacks(syncPollTask);
	}

	/**
	 * A group with nothing checked keeps its stored value (see checkedValue).
	 */
	@Override
	protected void saveState() {
		AppSettings.updateTutorialEnabled(tutorial.isChecked());
		AppSettings.updateCompressExports(compress.isChecked());
		AppSettings.updateHardwareAcceleration(hardwareAcceleration.isChecked());
		AppSettings.updateExportRes(checkedValue(exportRes, AppSettings.getExportRes()));
		AppSettings.updateLineColor(checkedValue(lineColor, AppSettings.getLineColor()));
		AppSettings.updateArrowColor(checkedValue(angleColor, AppSettings.getArrowColor()));
		AppSettings.updateTextColor(checkedValue(textColor, AppSettings.getTextColor()));
	}

	/* One button for each colour of the palette, tagged with its index */
	private void addPalette(RadioGroup group) {
		// Nine buttons tagged "0" to "8". Each gets a generated id, because RadioGroup.check
		// selects by id.
		for (int i = 0; i < 9; i++) {
			RadioButton button = new RadioButton(this);
			button.setId(View.generateViewId());
			button.setTag(String.valueOf(i));
			button.setButtonTintList(ColorStateList.valueOf(ViewUtils.getPaletteColor(i)));
			group.addView(button);
		}
	}

	/**
	 * Checks the button whose tag equals the value. A value with no matching tag leaves the group
	 * unchecked.
	 */
	private static void checkValue(RadioGroup group, int value) {
		View button = group.findViewWithTag(String.valueOf(value));
		if (button != null) {
			group.check(button.getId());
		}
	}

	/**
	 * With nothing checked the id is -1, no view is found, and the current value is returned
	 * unchanged.
	 */
	private static int checkedValue(RadioGroup group, int current) {
		View button = group.findViewById(group.getCheckedRadioButtonId());
		return (button != null) ? Integer.parseInt((String)button.getTag()) : current;
	}

	/**
	 * Returns true once no sync is running, which tells the poller it may stop. It shows the
	 * synchronizing label when a sync has started, and posts the reset task when a sync shown as
	 * running has ended.
	 */
	boolean updateDropboxStatus() {
		boolean linked = DropboxManager.isLinked();
		boolean busy = DropboxManager.isSynchronizing();

		TextView status = findViewById(R.id.dropbox_status);
		status.setText(linked ? R.string.kDropboxLinked : R.string.kDropboxNotLinked);

		Button link = findViewById(R.id.dropbox_link);
		link.setText(linked ? R.string.kDropboxUnlink : R.string.kDropboxLink);

		findViewById(R.id.dropbox_synchronize).setVisibility(linked ? View.VISIBLE : View.GONE);

		if (busy && !isSynchronizing) {
			showSynchronizing();
		} else if (!busy && isSynchronizing) {
			handler.post(new DropboxSyncResetTask(this));
		}

		return !busy;
	}

	private void showSynchronizing() {
		isSynchronizing = true;

		Button button = findViewById(R.id.dropbox_synchronize);
		button.setText(R.string.kSynchronizing);
		// Clears the button's icons while the synchronizing label is shown.
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void onSynchronizeClick(View view) {
		// Clicks during a sync are ignored. Removing the pending poll before posting leaves a
		// single poll, 2 seconds after the refresh starts.
		if (!isSynchronizing) {
			showSynchronizing();

			DropboxManager.refresh();

			handler.removeCallbacks(syncPollTask);
			handler.postDelayed(syncPollTask, 2000);
		}
	}

	/**
	 * Builds the confirmation dialog from the shared custom layout, with the delete and red OK
	 * buttons hidden and the message framed by blank lines. Only when linking does dismissal post
	 * a status poll, so the screen shows the new link state.
	 */
	public void onLinkClick(View view) {
		boolean link = !DropboxManager.isLinked();

		View layout = getLayoutInflater().inflate(R.layout.custom_dialog, null);

		TextView title = layout.findViewById(R.id.title_text);
		title.setText("Dropbox");

		layout.findViewById(R.id.delete).setVisibility(View.GONE);
		layout.findViewById(R.id.ok_red).setVisibility(View.GONE);

		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText("\n" + getString(link ? R.string.kDropboxLinkConfirm : R.string.kDropboxUnlinkConfirm) + "\n");
		message.setTextColor(getResources().getColor(R.color.dark_text_color));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		((RelativeLayout)layout.findViewById(R.id.content_group)).addView(message, layoutParams);

		AlertDialog alert = new AlertDialog.Builder(this).setView(layout).create();

		Button ok = layout.findViewById(R.id.ok);
		Button cancel = layout.findViewById(R.id.cancel);

		if (link) {
			ok.setText(R.string.kDropboxLink);
			ok.setOnClickListener(new DropboxLinkDialogListener(this, alert));
			cancel.setOnClickListener(new DialogDismissListener(this, alert));
			alert.setOnDismissListener(new DropboxStatusDismissListener(this));
		} else {
			ok.setText(R.string.kDropboxUnlink);
			ok.setOnClickListener(new DropboxUnlinkDialogListener(this, alert));
			cancel.setOnClickListener(new SettingsDialogDismissListener(this, alert));
		}

		alert.show();
	}

	public void onRestoreClick(View view) {
		startActivity(new Intent(this, DeletedEntries.class));
	}
}
