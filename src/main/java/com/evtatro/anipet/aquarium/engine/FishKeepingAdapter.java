/*
 * Fills a list of fifteen fish slots from saved preferences, one row per slot. For each row,
 * getView loads that slot into the owner's single shared fishState, then shows the fish image with
 * its name and size, or a dummy image and empty text when the type is out of range. It also writes
 * the slot id, type and size as string tags on the keep button. FishItemClickListener reads those
 * tags back and starts FishExchange with request code 100.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

public final class FishKeepingAdapter extends BaseAdapter {
   /** The enclosing activity. */
   final FishKeeping owner;

   /**
    * Instantiates a new adapter.
    *
    * @param parent  the parent activity.
    */
   public FishKeepingAdapter(FishKeeping parent) {
      super();
      owner = parent;
   }

   @Override
   public final int getCount() {
      // The slot count is fixed, and FishItemClickListener also uses it to reject out-of-range
      // ids.
      return 15;
   }

   @Override
   public final Object getItem(int position) {
      return position;
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.fish_list_item, null);
      }
      ImageView fishImage = (ImageView) convertView.findViewById(R.id.fish_list_image);
      TextView fishName = (TextView) convertView.findViewById(R.id.fish_list_text);
      Button keepButton = (Button) convertView.findViewById(R.id.fish_list_button);

      // Retrieve fish info.
      FishDatabase.loadFishFromPrefs(owner.context, owner.fishState, position);
      // owner.fishState is overwritten for every row, so its fields must be read here, before
      // another getView call loads a different slot into it.
      int fishType = owner.fishState.type;
      // A fish with no energy is shown as dead only when the owner's showDead flag is set;
      // otherwise it keeps its normal name and size text.
      boolean isDead = owner.showDead && owner.fishState.energy <= 0.0f;

      // Check data.
      if (0 <= fishType && fishType < FishKeeping.fishImages.length) {
         // Update fish image.
         if (fishImage != null) fishImage.setImageResource(FishKeeping.fishImages[fishType]);
         // Adding 0.001 before cutting to four characters keeps two decimals, e.g. size 1.5 gives
         // "1.501" and then "1.50".
         if (fishName != null) {
            // Update fish name.
            String name =
               FishKeeping.fishTypeNames[fishType] +
               "\n" + owner.sizeLabel + ": " +
               Float.toString(owner.fishState.size + 0.001f).substring(0, 4);
            fishName.setText(isDead ? FishKeeping.fishTypeNames[fishType] + "\n-- " + owner.deadLabel + " --" : name);
         }
      }
      // Empty fish spot.
      else {
         // Reset fish image.
         if (fishImage != null) fishImage.setImageResource(R.drawable.fish_dummy);
         if (fishName != null) {
            // Reset fish name.
            fishName.setText("");
         }
      }

      // Update keeping button.
      if (keepButton != null) {
         // Tags are strings because FishItemClickListener casts them to String and parses them.
         // The type and size tags are written even for an empty slot, so its type reaches
         // FishExchange too.
         keepButton.setTag(R.id.fish_id, Integer.toString(position));
         keepButton.setTag(R.id.fish_type, Integer.toString(owner.fishState.type));
         keepButton.setTag(R.id.fish_size, Float.toString(owner.fishState.size));
         keepButton.setOnClickListener(new FishItemClickListener(this));
      }

      return convertView;
   }
}
