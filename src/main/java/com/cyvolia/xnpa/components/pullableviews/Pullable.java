package com.cyvolia.xnpa.components.pullableviews;

/**
 * Content of a PullToRefreshLayout: tells the layout when a pull may start.
 */
public interface Pullable
{
	/**
	 * @return true when the content is at its top, so pulling down starts a refresh
	 */
	boolean canPullDown( );

	/**
	 * @return true when the content is at its bottom, so pulling up starts a load-more
	 */
	boolean canPullUp( );
}
