package com.evtatro.anipet.aquarium.engine;

import android.content.Intent;
import android.view.View;

import com.evtatro.anipet.freshwater.trial.R;

final class FishItemClickListener implements View.OnClickListener {
   /** The enclosing adapter. */
   final FishKeepingAdapter adapter;

   /**
    * Instantiates a click listener.
    *
    * @param parent  the parent adapter.
    */
   FishItemClickListener(FishKeepingAdapter parent) {
      adapter = parent;
   }

   /**
    * Invoked when buttons are clicked.
    *
    * @param v  the clicked button.
    */
   @Override
   public final void onClick(View v) {
      // Retrieve fish information.
      String idTag = (String) v.getTag(R.id.fish_id);
      // A button with no id tag, or one outside 0 to 14, is ignored.
      if (idTag != null) {
         int id = Integer.parseInt(idTag);
         if (0 <= id && id < adapter.getCount()) {
            Intent intent = new Intent(adapter.owner.context, FishExchange.class);
            intent.putExtra("fishId", id);
            // Handle fish type info.
            String typeTag = (String) v.getTag(R.id.fish_type);
            // The type and size extras are optional. If a tag fails to parse, that extra is left
            // out and the target activity falls back on its own default.
            try {
               int type = Integer.parseInt(typeTag);
               intent.putExtra("fishType", type);
            } catch (Exception e) {}
            // Handle fish size info.
            String sizeTag = (String) v.getTag(R.id.fish_size);
            try {
               float size = Float.parseFloat(sizeTag);
               intent.putExtra("fishSize", size);
            } catch (Exception e) {}
            // Transition to fish exchange activity.
            adapter.owner.startActivityForResult(intent, 100);
         }
      }
   }
}
