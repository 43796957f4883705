package com.cyvolia.xnpa.components.pullableviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can be pulled down when scrolled to its top and up when its last row is fully in
 * view; an empty list can be pulled both ways.
 */
public class PullableListView extends ListView implements Pullable
{

	public PullableListView( Context context )
	{
		super( context );
	}

	public PullableListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public PullableListView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public boolean canPullDown( )
	{
		// No rows shown yet counts as being at the top.
		if ( getCount( ) == 0 || getChildCount( ) == 0 )
			return true;
		// The first child's top is below zero while the top row is partly scrolled off.
		return getFirstVisiblePosition( ) == 0 && getChildAt( 0 ).getTop( ) >= 0;
	}

	@Override
	public boolean canPullUp( )
	{
		if ( getCount( ) == 0 || getChildCount( ) == 0 )
			return true;
		if ( getLastVisiblePosition( ) != getCount( ) - 1 )
			return false;
		// Child indexes count from the first visible row. For example, with rows 5 to 9 shown, row
		// 9 is child 4.
		View lastChild = getChildAt( getLastVisiblePosition( ) - getFirstVisiblePosition( ) );
		return lastChild.getBottom( ) <= getMeasuredHeight( );
	}
}
