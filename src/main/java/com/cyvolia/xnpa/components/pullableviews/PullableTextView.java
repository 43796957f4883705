/*
 * A TextView that answers yes to both Pullable checks unconditionally, so any pull container that
 * asks it may start a pull-down or a pull-up whatever the text's scroll position.
 */
package com.cyvolia.xnpa.components.pullableviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PullableTextView extends TextView implements Pullable
{

	public PullableTextView( Context context )
	{
		super( context );
	}

	public PullableTextView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PullableTextView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}


	@Override
	public boolean canPullDown( ) {
		return true;
	}

	@Override
	public boolean canPullUp( ) {
		return true;
	}
}
