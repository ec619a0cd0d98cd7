/*
 * Supplies the help screen's expandable list: five groups, each with one child, where every entry
 * is a string resource id. Group views and child views are inflated from their own layouts when no
 * recycled view is given, treated as TextViews and filled with the resource text. The first
 * group's child also gets the trial-version text appended. Items are not selectable and ids are
 * positions.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

public final class InfoListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Resources
	 */
	private int[][] childTitles;
	private int[] groupTitles;
	
	/**
	 * Reference to the parent activity.
	 */
	final aniPet activity;
	
	/**
	 * Constructor
	 * 
	 * @param 	activity	The parent activity
	 */
	public InfoListAdapter( aniPet activity )
	{
		super();
		
		// The two arrays are parallel: childTitles[i] holds the children of groupTitles[i].
		this.groupTitles = new int[] { R.string.info_introduction_title, R.string.info_requirement_title, R.string.info_installation_title, R.string.info_manual_title, R.string.info_version_title };
        this.childTitles = new int[][] { { R.string.info_introduction }, { R.string.info_requirement }, { R.string.info_installation }, { R.string.info_manual }, { R.string.info_version } };
		
		this.activity = activity;
	}
	
	@Override
	public final Object getChild( int groupPosition, int childPosition )
	{
		// This returns the resource id boxed as an Integer; getChildView parses its string form
		// back into an int.
		return this.childTitles[ groupPosition ][ childPosition ];
	}

	@Override
	public final long getChildId( int groupPosition, int childPosition )
	{
		return childPosition;
	}

	@Override
	public final View getChildView( int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent )
	{
		View convertView = view;
		
		if( convertView == null )
		{
			// A layout is inflated only when there is no recycled view, and the root of
			// info_list_item is cast to TextView.
			LayoutInflater inflater = (LayoutInflater)this.activity.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.info_list_item, null );
			
			TextView text = (TextView)convertView;
			
	        // This replaces the color state list with its own default color, so the text shows one
	        // color in every state.
	        text.setTextColor( text.getTextColors().getDefaultColor() );
		}
		
		if( convertView != null )
		{
			String string = this.activity.activity.getString( Integer.parseInt( this.getChild( groupPosition, childPosition ).toString() ) );
			
			// Only the first group's child gets the trial-version text appended.
			if( groupPosition == 0 )
			{
				string += this.activity.activity.getString( R.string.info_introduction_trial_version );
			}
			
			TextView text = (TextView)convertView;
			text.setText( string );
		}
		
		return convertView;
	}

	@Override
	public final int getChildrenCount( int groupPosition )
	{
		int length = 0;
		
		// Positions outside the group array give 0 children instead of throwing.
		if( groupPosition >= 0 && groupPosition < this.groupTitles.length )
		{
			length = this.childTitles[ groupPosition ].length;
		}
		
		return length;
	}

	@Override
	public final Object getGroup( int groupPosition )
	{
		return this.groupTitles[ groupPosition ];
	}

	@Override
	public final int getGroupCount()
	{
		return this.groupTitles.length;
	}

	@Override
	public final long getGroupId( int groupPosition )
	{
		return groupPosition;
	}

	@Override
	public final View getGroupView( int groupPosition, boolean isExpanded, View view, ViewGroup parent )
	{
		View convertView = view;
		
		if( convertView == null )
		{
			LayoutInflater inflater = (LayoutInflater)this.activity.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.info_list_group, null );
		}
		
		if( convertView != null )
		{
			TextView text = (TextView)convertView;
			text.setText( Integer.parseInt( this.getGroup( groupPosition ).toString() ) );
		}
		
		return convertView;
	}

	@Override
	public final boolean hasStableIds()
	{
		// Ids are plain positions in fixed arrays, so they do not change.
		return true;
	}

	@Override
	public final boolean isChildSelectable( int groupPosition, int childPosition )
	{
		// Children are display text only and cannot be selected.
		return false;
	}
}
