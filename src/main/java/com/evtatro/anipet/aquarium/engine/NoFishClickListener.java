package com.evtatro.anipet.aquarium.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class NoFishClickListener implements View.OnClickListener {
   /** The enclosing activity. */
   final FishExchange owner;

   /**
    * Instantiates a new click listener.
    *
    * @param parent  the parent activity.
    */
   NoFishClickListener(FishExchange parent) {
      owner = parent;
   }

   /**
    * Invoked when the button is clicked; returns an empty fish slot.
    *
    * @param v  the clicked button.
    */
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("fishId", owner.fishId);
      // Type -1 marks the slot as empty, and the size is reset to the default of 1.0.
      intent.putExtra("fishType", -1);
      intent.putExtra("fishSize", 1.0f);
      owner.setResult(Activity.RESULT_OK, intent);
      owner.finish();
   }
}
