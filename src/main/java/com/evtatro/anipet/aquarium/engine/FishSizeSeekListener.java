package com.evtatro.anipet.aquarium.engine;

import android.widget.SeekBar;

final class FishSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
   /** The enclosing activity. */
   final FishExchange owner;

   /**
    * Instantiates a new listener.
    *
    * @param parent  the parent activity.
    */
   FishSizeSeekListener(FishExchange parent) {
      owner = parent;
   }

   /**
    * Invoked when slider value changes.
    */
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Each slider step adds 0.1 to a base of 1.0, so progress 0 gives 1.0 and progress 15 gives
      // 2.5. The 0.001 added below pushes values like 1.2999 up before the first four characters
      // are kept, so the label reads "1.30".
      owner.fishSize = 1.0f + progress / 10.0f;
      // Show the size with two decimals.
      if (owner.fishSizeView != null) owner.fishSizeView.setText(
         Float.toString(owner.fishSize + 0.001f).substring(0, 4)
      );
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
      // Ignore.
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      // Ignore.
   }
}
