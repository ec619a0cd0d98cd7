package com.evtatro.anipet.aquarium.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
   /** The enclosing activity. */
   final FishExchange owner;

   /**
    * Instantiates a new click listener.
    *
    * @param parent  the parent activity.
    */
   ConfirmClickListener(FishExchange parent) {
      owner = parent;
   }

   /**
    * Invoked when confirmation button is clicked.
    *
    * @param v  the clicked button.
    */
   @Override
   public final void onClick(View v) {
      // Only a type inside the known type table is sent back, so with no valid fish picked this
      // click does nothing and the activity stays open.
      if (0 <= owner.fishType && owner.fishType < FishExchange.fishImages.length) {
         Intent intent = new Intent();
         intent.putExtra("fishId", owner.fishId);
         intent.putExtra("fishType", owner.fishType);
         intent.putExtra("fishSize", owner.fishSize);
         // The caller reads the slot id, type and size from these extras on a RESULT_OK return.
         owner.setResult(Activity.RESULT_OK, intent);
         owner.finish();
      }
   }
}
