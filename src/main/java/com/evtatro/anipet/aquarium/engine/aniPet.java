/*
 * Shows the info screen as an expandable list with the trial button bar. Its buttons either open
 * the live wallpaper chooser, close the screen, or open store pages through view intents. The
 * expanded state of each group is saved to the Info preferences on pause and restored on create,
 * with only the first group open by default. The LaunchedFromSettings extra sets the done button's
 * label and decides whether that button opens the chooser.
 */
package com.evtatro.anipet.aquarium.engine;

import android.app.ExpandableListActivity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evtatro.anipet.freshwater.trial.R;

public class aniPet extends ExpandableListActivity implements View.OnClickListener {
    /**
     * True when started from the settings listener; the done button then only closes the screen.
     */
    private boolean launchedFromSettings = false;
    Context activity = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_done:
            case R.id.info_done_trial:
                // From settings there is nothing to set, so the screen just closes.
                if (!launchedFromSettings) {
					try
					{
						Intent chooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(chooserIntent);
	        			Toast.makeText(this,R.string.trial_info_setlivewallpaper_select, Toast.LENGTH_SHORT).show();
	        		}
					catch (Exception e)
	        		{
	        			// If the chooser cannot be started, an error toast shows and break skips
	        			// finish, leaving the screen open.
	        			Toast.makeText(this,R.string.error_livewallpaperchoose_activity_not_found, Toast.LENGTH_LONG).show();
	        			break;
					}
                }
                finish();
                break;
            case R.id.info_buy:
                // Both store buttons open a view intent in a new task and close this screen.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.aquarium.full"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.info_more_app:
            	intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=ExampleDeveloper"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;        		
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            launchedFromSettings = startingIntent.getBooleanExtra("LaunchedFromSettings", false);
        }
        activity = this;
        setContentView(R.layout.info);

		// Only the trial bar is shown, so the done button wired below is the trial one.
		findViewById(R.id.info_button_bar_full_version).setVisibility(View.GONE);
		findViewById(R.id.info_button_bar_trial_version).setVisibility(View.VISIBLE);

        Button btn = (Button) findViewById(R.id.info_buy);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.info_done_trial);

        if (btn != null) {
            btn.setText(launchedFromSettings ? R.string.info_done : R.string.info_setlivewallpaper);
            btn.setOnClickListener(this);
        }
        setListAdapter(new InfoListAdapter(this));
        SharedPreferences prefs = getSharedPreferences("Info", MODE_PRIVATE);
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            // Keys are group0, group1 and so on; a group with no saved state is open only if it is
            // the first.
            if (prefs.getBoolean(new StringBuilder("group").append(i).toString(), i == 0)) {
                getExpandableListView().expandGroup(i);
            }
        }
    }

    @Override
    public void onPause() {
        // Saved before super.onPause with commit, which writes synchronously, so the next onCreate
        // finds the state stored.
        SharedPreferences.Editor editor = getSharedPreferences("Info", MODE_PRIVATE).edit();
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            editor.putBoolean(new StringBuilder("group").append(i).toString(), getExpandableListView().isGroupExpanded(i));
        }
        editor.commit();
        super.onPause();
    }
}
