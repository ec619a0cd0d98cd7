package com.evtatro.anipet.aquarium.engine;

import android.view.View;

/**
 * Finishing without setResult leaves the default canceled result, so the caller gets no fish
 * extras and the slot stays as it was.
 */
final class CancelClickListener implements View.OnClickListener {
   /** The enclosing activity. */
   final FishExchange owner;

   /**
    * Instantiates a new click listener.
    *
    * @param parent  the parent activity.
    */
   CancelClickListener(FishExchange parent) {
      owner = parent;
   }

   /**
    * Invoked when the cancellation button is clicked.
    *
    * @param v  the clicked button.
    */
   @Override
   public final void onClick(View v) {
      // Return from activity without result.
      owner.finish();
   }
}
