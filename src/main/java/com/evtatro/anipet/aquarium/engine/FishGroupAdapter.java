package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

/**
 * Fish adapter generates the grouped fish list content.
 *
 * Based on {@link BaseExpandableListAdapter}.
 */
public final class FishGroupAdapter extends BaseExpandableListAdapter {
   /** The enclosing activity. */
   final FishExchange owner;

   /**
    * Instantiates a new adapter.
    *
    * @param parent     the parent activity.
    */
   public FishGroupAdapter(FishExchange parent) {
      super();
      owner = parent;
   }

   /**
    * Retrieves child fish.
    *
    * @param groupPosition the group index.
    * @param childPosition the child index.
    *
    * @return the child.
    */
   @Override
   public final Object getChild(int groupPosition, int childPosition) {
      // Maps a group and child position to the global fish type index, the same index that
      // fishImages and fishTypeNames use.
      return FishExchange.getFishType(groupPosition, childPosition);
   }

   /**
    * Gets the child id.
    *
    * @param groupPosition the group index.
    * @param childPosition the child index.
    *
    * @return the child id.
    */
   @Override
   public final long getChildId(int groupPosition, int childPosition) {
      // Child ids only need to be unique within their group, so the child position is enough
      // because groups never reorder.
      return childPosition;
   }

   /**
    * Gets a child content holder view.
    *
    * @param groupPosition the group index.
    * @param childPosition the child index.
    * @param isLastChild is it the last child of the group.
    * @param convertView existing view to be reused.
    * @param parent  the parent.
    *
    * @return the content holder view.
    */
   @Override
   public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      // Reuse a view if one is provided.
      if (convertView == null) {
         // Views are inflated only when the list has none to recycle. A recycled view keeps its
         // old image and text, so every path below must reset them.
         LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.image_list_item, null);
      }
      ImageView fishImage = (ImageView) convertView.findViewById(R.id.image_list_image);
      CheckedTextView fishName = (CheckedTextView) convertView.findViewById(R.id.image_list_text);

      // Retrieve global fish index.
      int fishType = FishExchange.getFishType(groupPosition, childPosition);

      // An out-of-range type leaves a recycled view showing its previous content.
      if (0 <= fishType && fishType < FishExchange.fishImages.length) {
         // Update the image.
         if (fishImage != null && FishExchange.fishImages != null) {
            fishImage.setImageResource(FishExchange.fishImages[fishType]);
         }
         if (fishName != null) {
            // Update the name.
            fishName.setText(FishExchange.fishTypeNames[fishType]);
            // Handle selection.
            fishName.setChecked(
               owner.selectedGroup == groupPosition && owner.selectedChild == childPosition
            );
         }
      }

      return convertView;
   }

   /**
    * Gets the count of the children.
    *
    * @param groupPosition the group index.
    */
   @Override
   public final int getChildrenCount(int groupPosition) {
      // Positions outside the group range report no children, so a stale position cannot index
      // past fishTypeIds.
      return 0 <= groupPosition && groupPosition < FishExchange.fishGroupNames.length ?
         FishExchange.fishTypeIds[groupPosition].length : 0;
   }

   /**
    * Retrieves group title.
    *
    * @param groupPosition the group index.
    *
    * @return the group title.
    */
   @Override
   public final Object getGroup(int groupPosition) {
      // There is no range check here, so this relies on the list asking only for positions below
      // getGroupCount().
      return FishExchange.fishGroupNames[groupPosition];
   }

   /**
    * Gets the count of group items.
    *
    * @return the count.
    */
   @Override
   public final int getGroupCount() {
      // The group count comes from fishGroupNames, while child counts come from fishTypeIds, so
      // both arrays must have the same length.
      return FishExchange.fishGroupNames.length;
   }

   /**
    * Gets the group id.
    *
    * @param groupPosition the group index.
    *
    * @return the group id.
    */
   @Override
   public final long getGroupId(int groupPosition) {
      return groupPosition;
   }

   /**
    * Gets a group content holder view.
    *
    * @param groupPosition the group index.
    * @param isExpanded not used.
    * @param convertView existing view to be reused.
    * @param parent  the parent.
    *
    * @return the content holder view.
    */
   @Override
   public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // Reuse a view if one is given.
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.image_list_group, null);
      }

      // Update content view.
      TextView view = (TextView) convertView.findViewById(R.id.image_list_text);
      // The toString() call throws if a group name is null.
      if (view != null) view.setText(getGroup(groupPosition).toString());

      return convertView;
   }

   /**
    * Check if ids are stable.
    *
    * @return true always.
    */
   @Override
   public final boolean hasStableIds() {
      // Ids are positions in fixed static tables, so they stay the same across refreshes.
      return true;
   }

   /**
    * Check if child items are selectable.
    *
    * @param groupPosition the group index.
    * @param childPosition the child index.
    *
    * @return true always.
    */
   @Override
   public final boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
