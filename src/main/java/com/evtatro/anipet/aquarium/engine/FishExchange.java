/*
 * Activity where the user chooses a species and size for one fish from an expandable list grouped
 * by the FishKeeping tables. onCreate reads fishId, fishType and fishSize from the launching
 * intent, maps the type back to a group/child selection, fills the type and size labels and the
 * size seek bar, and hands this activity to the button and seek bar listener classes. The result
 * starts as canceled, and the expanded state of each group is saved on pause and restored on the
 * next create.
 */
package com.evtatro.anipet.aquarium.engine;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

public class FishExchange extends ExpandableListActivity {

	/**
	 * These fields refer to the same arrays held by FishKeeping; fishTypeIds is indexed as
	 * [group][child] and yields an index into fishTypeNames.
	 */
	final static int[][] fishTypeIds = FishKeeping.fishTypeIds;
	static String[] fishGroupNames = FishKeeping.fishGroupNames;
	static String[] fishTypeNames = FishKeeping.fishTypeNames;
	final static int[] fishImages = FishKeeping.fishImages;

	Context context = null;
	private Bitmap preview = null;
	private FishGroupAdapter adapter = null;

	/**
	 * Identifies the fish being edited; a missing extra leaves -1, which cancels the activity.
	 */
	int fishId = -1;
	int fishType = -1;
	float fishSize = 1.0f;

	private TextView fishTypeView = null;
	TextView fishSizeView = null;
	/**
	 * Current list selection, -1 when nothing is selected; onChildClick sets both, and onCreate
	 * sets them from the incoming fish type.
	 */
	int selectedGroup = -1;
	int selectedChild = -1;

	private String sizeLabel = "Size";

	// Return the pet type index that have the pet type code from the group and child
	// index.
	public static int getFishType(int group, int child) {
		// The group check uses fishGroupNames.length, so that array must be as long as
		// fishTypeIds; any out-of-range group or child gives -1 instead of throwing.
		if (group < 0 || group >= fishGroupNames.length || child < 0 || child >= fishTypeIds[group].length) {
			return -1;
		}
		return fishTypeIds[group][child];
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		selectedGroup = groupPosition;
		selectedChild = childPosition;

		if (adapter != null) {
			// The list is redrawn after selectedGroup and selectedChild change.
			adapter.notifyDataSetChanged();
		}

		if (fishTypeView != null) {
			// fishType is only updated while the type label exists; -1 shows as an empty label.
			fishType = getFishType(selectedGroup, selectedChild);
			fishTypeView.setText(fishType < 0 ? "" : fishTypeNames[fishType]);
		}

		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Obtain fishId, fishType & fishSize.
		Intent intent = getIntent();
		if (intent != null) {

			fishId = intent.getIntExtra("fishId", -1);
			if (fishId < 0) {
				setResult(RESULT_CANCELED, null);
				finish();
			}

			fishType = intent.getIntExtra("fishType", -1);
			fishSize = intent.getFloatExtra("fishSize", 1.0f);

			// Searches every group for the type; if it appears more than once, the last match
			// becomes the selection.
			if (fishType != -1) {
				for (int i = 0; i < fishGroupNames.length; ++i) {
					for (int j = 0; j < fishTypeIds[i].length; ++j) {
						if (fishTypeIds[i][j] == fishType) {
							selectedGroup = i;
							selectedChild = j;
						}
					}
				}
			}

		}

		context = this;

		// Load view.
		setContentView(R.layout.fish_exchange);

		// Restore state settings (such as: fish type)
		fishTypeView = (TextView) findViewById(R.id.fish_type_value);
		if (fishTypeView != null) {
			fishTypeView.setText(fishType < 0 ? "" : fishTypeNames[fishType]);
		}

		// Restore state settings (such as: fish size)
		fishSizeView = (TextView) findViewById(R.id.fish_size_value);
		if (fishSizeView != null) {
			float increment = 0.001f;
			// Adding 0.001 keeps the text at least four characters before cutting it, e.g. size
			// 1.0 gives "1.001" and shows "1.00", where "1.0" alone would be too short for
			// substring(0, 4).
			fishSizeView.setText(Float.toString(fishSize + increment).substring(0, 4));
		}

		// Hook up fish size seek bar
		SeekBar fishSizeSeekBar = (SeekBar) findViewById(R.id.fish_size_seekbar);
		// Maps size to progress in steps of 0.1 above 1.0, e.g. 1.5 gives 5; the bar normally
		// reaches 20 (size 3.0), but a larger size such as 3.5 (progress 25) raises the maximum so
		// the bar can show it.
		int seekProgress = Math.round((fishSize - 1.0f) * 10);
		int maxProgress = 20;
		if (seekProgress > maxProgress) {
			maxProgress = seekProgress;
		}
		fishSizeSeekBar.setMax(maxProgress);
		fishSizeSeekBar.setProgress(seekProgress);
		fishSizeSeekBar.setOnSeekBarChangeListener(new FishSizeSeekListener(this));

		// Hook up buttons.
		Button exchangeButton = (Button) findViewById(R.id.exchange);
		if (exchangeButton != null) {
			exchangeButton.setOnClickListener(new ConfirmClickListener(this));
		}
		Button removeButton = (Button) findViewById(R.id.remove);
		if (removeButton != null) {
			removeButton.setOnClickListener(new NoFishClickListener(this));
		}
		Button cancelButton = (Button) findViewById(R.id.cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new CancelClickListener(this));
		}

		sizeLabel = context.getResources().getString(R.string.fishkeeping_info_size);

		// Initialize (but not display) the list.
		adapter = new FishGroupAdapter(this);
		setListAdapter(adapter);

		// Initialize result code.
		setResult(RESULT_CANCELED, null);

		// Restore the user's expanded state.
		SharedPreferences settings = getSharedPreferences("FishExchange", MODE_PRIVATE);
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); ++i) {
			// Groups with no saved state default to expanded.
			if (settings.getBoolean("group" + i, true)) {
				getExpandableListView().expandGroup(i);
			}
		}

	}

	@Override
	public void onPause() {

		// Remember the user's expanded state.
		SharedPreferences settings = getSharedPreferences("FishExchange", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); ++i) {
			// One boolean per group index, under keys such as "group0", in the same preferences
			// file read by onCreate.
			editor.putBoolean("group" + i, getExpandableListView().isGroupExpanded(i));
		}
		editor.commit();

		super.onPause();
	}

}
