package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database helper class for fish serialization
 */
public final class FishDatabase extends SQLiteOpenHelper {
    /**
     * Column order must match the sequential index reads in readFishRow.
     */
    private static final String[] COLUMNS =
                                  {"fishId", "fishType", "fishSize", "fishEnergy", "fishFood", "fishUpdateTime",
                                   "fishTouthCount", "fishHavingBaby", "fishBabyTime", "fishBaby"};

    /**
     * Constructor
     */
    private FishDatabase(Context context) {
        // Version 1 of aquarium.db; onCreate makes no table, so reads rely on an existing fish
        // table.
        super(context, "aquarium.db", null, 1);
    }

    /**
     * Checks whether the database has been converted from sharedpreferences
     * 
     * @return true if database has been converted, false otherwise
     */
    public static boolean isDatabaseConverted(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE);

        return (prefs != null) ? prefs.getBoolean("DatabaseConverted", false) : false;
    }

    /**
     * Marks the database as converted from sharedpreferences
     * 
     * @return true if data was successfully marked as converted, false otherwise
     */
    public static boolean markDatabaseConverted(Context context) {
        boolean result = false;
        final SharedPreferences prefs = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putBoolean("DatabaseConverted", true);
                prefsEdit.commit();
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Saves the specified fish info data to shared preferences
     * 
     * @param context The context for accessing shared preferences
     * @param state The FishState object containing the data to be saved, including the fish ID
     * @return true if data was successfully saved, false otherwise
     */
    public static boolean saveFishToPrefs(Context context, FishState state) {
        boolean success = false;
        
        // Only IDs 0 to 14 are stored; any other ID returns false without writing.
        if (state.fishId >= 0 && state.fishId < 15) {
            final SharedPreferences prefs = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE);

            if (prefs != null) {
                final SharedPreferences.Editor prefsEdit = prefs.edit();

                if (prefsEdit != null) {
                    // Keys follow the form "Fish<id><field>", for example "Fish3size".
                    final String root = "Fish" + state.fishId;
                    prefsEdit.putInt(root + "type", state.type);
                    prefsEdit.putFloat(root + "size", state.size);
                    prefsEdit.putFloat(root + "energy", state.energy);
                    prefsEdit.putInt(root + "food", state.food);
                    prefsEdit.putLong(root + "updateTime", state.updateTime);
                    prefsEdit.putInt(root + "touchCount", state.touchCount);
                    prefsEdit.putInt(root + "havingBaby", state.havingBaby);
                    prefsEdit.putLong(root + "babyTime", state.babyTime);
                    prefsEdit.putInt(root + "baby", state.baby);
                    
                    prefsEdit.putInt(root + "texWidth", state.texWidth);
                    prefsEdit.putInt(root + "texHeight", state.texHeight);

                    prefsEdit.commit();
                    success = true;
                }
            }
        }

        return success;
    }
    
    /**
     * Fills the given FishState object with data from shared preferences
     * 
     * @param context The context for accessing shared preferences
     * @param state The FishState object to put the data in
     * @param id The ID of the fish to load
     * @return true if data was successfully loaded, false otherwise
     */
    public static boolean loadFishFromPrefs(Context context, FishState state, int id) {
        boolean success = false;
        // The state is reset even when the ID is out of range, so a failed load still leaves
        // default values.
        state.reset();
        
        if (id >= 0 && id < 15) {
            final SharedPreferences prefs = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE);

            if (prefs != null) {
                state.fishId = id;
                final String root = "Fish" + state.fishId;
                state.type = prefs.getInt(root + "type", -1);
                state.size = prefs.getFloat(root + "size", 1.0f);
                state.energy = prefs.getFloat(root + "energy", 0.97f);
                state.food = prefs.getInt(root + "food", 0);
                // A missing timestamp defaults to the current time, so elapsed-time logic sees no
                // time gap.
                state.updateTime = prefs.getLong(root + "updateTime", System.currentTimeMillis());
                state.touchCount = prefs.getInt(root + "touchCount", 0);
                state.havingBaby = prefs.getInt(root + "havingBaby", 0);
                state.babyTime = prefs.getLong(root + "babyTime", 0);
                state.baby = prefs.getInt(root + "baby", 0);
                
                // Texture size comes only from preferences; the database row does not store it.
                state.texWidth = prefs.getInt(root + "texWidth", 128);
                state.texHeight = prefs.getInt(root + "texHeight", 100);
                
                success = true;
            }
        }

        return success;
    } 

    /**
     * Fills the given FishState object with data from the database
     * 
     * @param context The context for opening the database
     * @param state The FishState object to put the data in
     * @param id The ID of the fish to load
     * @return true if data was successfully loaded, false otherwise
     */
    public static boolean loadFishFromDatabase(Context context, FishState state, int id) {
        boolean success = false;
        state.reset();
        state.fishId = id;

        final FishDatabase dbHelper = new FishDatabase(context);
        success = dbHelper.readFishRow(state);
        dbHelper.close();

        return success;
    } 

    /**
     * Loads fish data from the database
     * 
     * @param state The FishState object to populate; its fish ID selects the row
     * @return true if data was successfully loaded, false otherwise
     */
    private boolean readFishRow(FishState state) {
        boolean success = false;
        // The selection string is built by formatting an int, for example "fishId=3", and no
        // selection arguments are passed.
        final String selection = String.format("%s=%d", "fishId", state.fishId);
        Cursor cursor = null;

        try {
            cursor = getReadableDatabase().query("fish", COLUMNS, selection, null, null, null, null, null);

            // Only the first matching row is read. No row, or an SQLite error, returns false and
            // leaves the reset defaults in place.
            if (cursor != null && cursor.moveToFirst()) {
                int index = 0;
                state.fishId = cursor.getInt(index++);
                state.type = cursor.getInt(index++);
                state.size = cursor.getFloat(index++);
                state.energy = cursor.getFloat(index++);
                state.food = cursor.getInt(index++);
                state.updateTime = cursor.getLong(index++);
                state.touchCount = cursor.getInt(index++);
                state.havingBaby = cursor.getInt(index++);
                state.babyTime = cursor.getLong(index++);
                state.baby = cursor.getInt(index++);

                success = true;
            }
        }
        catch (SQLiteException ex) { 
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return success;
    }

    /**
     * Called when the database is created; no table is created here
     * 
     * @param db Database to use
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    /**
     * Called when the database is upgraded; drops the fish table unless upgrading from version 1
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Only databases coming from version 1 keep the fish table; an upgrade from any other
        // version drops it.
        if (oldversion != 1) {
            final String sql = "DROP TABLE IF EXISTS fish";
            db.execSQL(sql);
        }
    }
}
