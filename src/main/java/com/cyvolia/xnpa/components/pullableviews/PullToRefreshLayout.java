package com.cyvolia.xnpa.components.pullableviews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pull down to refresh, pull up to load more. In XML it holds exactly one child, the content, which
 * must implement Pullable; the header above it and the footer below it are built here.
 *
 * A pull past the header (or footer) height starts a refresh (or load) on release. A pull held
 * there for LONG_PULL_TIME becomes a "long" pull (长按下拉刷新): its tip changes to the custom tip
 * and the release goes to the OnLongRefreshListener instead. The bar then stays open until
 * refreshFinish / loadmoreFinish, shows the result for a second and closes.
 */
public class PullToRefreshLayout extends RelativeLayout
{
	/** Results for refreshFinish and loadmoreFinish. */
	private static final int SUCCEED = 0;
	private static final int FAIL = 1;
	/**
	 * showResult treats any value other than SUCCEED or FAIL as NO_MORE.
	 */
	private static final int NO_MORE = 2;

	/** How long a pull must be held past the release distance to become a long pull, in ms. */
	private static final long LONG_PULL_TIME = 1500;
	/** How long a result stays on screen before the bar closes, in ms. */
	private static final long RESULT_SHOW_TIME = 1000;
	/** Finger travel per pixel of pull, so the pull feels heavier than a scroll. */
	private static final float PULL_RATIO = 2;
	/** Height of the header and the footer; pulling this far arms the refresh or load. */
	private static final int BAR_HEIGHT_DP = 60;

	// 状态
	private static final int INIT = 0;                      // 初始状态
	private static final int RELEASE_TO_REFRESH = 1;        // 释放刷新
	private static final int LONG_RELEASE_TO_REFRESH = 2;   // 按住后释放,长按刷新
	private static final int REFRESHING = 3;                // 正在刷新
	private static final int RELEASE_TO_LOAD = 4;           // 释放加载
	private static final int LONG_RELEASE_TO_LOAD = 5;      // 按住后释放,长按加载
	private static final int LOADING = 6;                   // 正在加载
	private static final int DONE = 7;                      // 完成

	public interface OnRefreshListener
	{
		void onRefresh( PullToRefreshLayout pullToRefreshLayout );

		void onLoadMore( PullToRefreshLayout pullToRefreshLayout );
	}

	public interface OnLongRefreshListener
	{
		void onLongRefresh( PullToRefreshLayout pullToRefreshLayout );

		void onLongLoadMore( PullToRefreshLayout pullToRefreshLayout );
	}

	private int mState = INIT;
	private OnRefreshListener mListener;
	private OnLongRefreshListener mLongListener;
	private String mCustomRefreshTip;
	private String mCustomLoadingTip;

	// Pull distances in pixels; mPullUpY is zero or negative.
	private float mPullDownY = 0;
	private float mPullUpY = 0;
	/**
	 * This is the Y of the previous touch event, so each move adds only its own step.
	 */
	private float mLastY;
	// -1 skips the next move after a second finger comes or goes, so the pull does not jump.
	private int mEvents;
	// A gesture pulls one way only.
	private boolean mCanPullDown = true;
	private boolean mCanPullUp = true;
	// True while a result is on screen; the bar stays open until mResultDone runs.
	private boolean mHoldResult = false;

	private float mRefreshDist;
	private float mLoadmoreDist;
	private float mDensity;

	private View mContentView;
	private Bar mHead;
	private Bar mFoot;

	/**
	 * Every runnable here runs on the UI thread, so runnables may touch views and state fields
	 * without locking.
	 */
	private final Handler mHandler = new Handler( Looper.getMainLooper( ) );

	public PullToRefreshLayout( Context context )
	{
		super( context );
		init( context );
	}

	public PullToRefreshLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context );
	}

	public PullToRefreshLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context );
	}

	private void init( Context context )
	{
		mDensity = context.getResources( ).getDisplayMetrics( ).density;
		// For example, at density 3 this is 180 px. The same value is both the bar height and the
		// arming distance.
		mRefreshDist = BAR_HEIGHT_DP * mDensity;
		mLoadmoreDist = BAR_HEIGHT_DP * mDensity;
		mHead = new Bar( context, "↓" );
		mFoot = new Bar( context, "↑" );
		// Both bars must exist before this call, because INIT writes the starting text into each.
		changeState( INIT );
	}

	@Override
	protected void onFinishInflate( )
	{
		super.onFinishInflate( );
		// The only XML child is the content; the header goes before it and the footer after it.
		mContentView = getChildAt( 0 );
		addView( mHead.root, 0, new LayoutParams( LayoutParams.MATCH_PARENT, (int) mRefreshDist ) );
		addView( mFoot.root, new LayoutParams( LayoutParams.MATCH_PARENT, (int) mLoadmoreDist ) );
	}

	public void setOnRefreshListener( OnRefreshListener listener )
	{
		mListener = listener;
	}

	public void setOnLongRefreshListener( OnLongRefreshListener listener )
	{
		mLongListener = listener;
	}

	/** Tip shown once a pull down has become a long pull. */
	public void setCustomRefreshTip( String tip )
	{
		mCustomRefreshTip = tip;
	}

	/** Tip shown once a pull up has become a long pull. */
	public void setCustomLoadingTip( String tip )
	{
		mCustomLoadingTip = tip;
	}

	/**
	 * Ends a refresh with SUCCEED, FAIL or NO_MORE. Does nothing when no refresh is in progress.
	 */
	public void refreshFinish( int refreshResult )
	{
		if ( mState != REFRESHING )
			return;
		showResult( mHead, refreshResult, "刷新成功", "刷新失败" );
	}

	/**
	 * Ends a load-more with SUCCEED, FAIL or NO_MORE. Does nothing when no load is in progress.
	 */
	public void loadmoreFinish( int refreshResult )
	{
		if ( mState != LOADING )
			return;
		showResult( mFoot, refreshResult, "加载成功", "加载失败" );
	}

	private void showResult( Bar bar, int result, String succeedText, String failText )
	{
		bar.arrow.setVisibility( View.GONE );
		bar.progress.setVisibility( View.GONE );
		if ( result == SUCCEED )
			bar.state.setText( succeedText );
		else if ( result == FAIL )
			bar.state.setText( failText );
		else
			bar.state.setText( "没有更多数据了" );
		// The bar stays in DONE until a pull moves it or it has fully closed.
		changeState( DONE );
		// The bar stays open with the result for a moment, then closes.
		mHoldResult = true;
		// mHoldResult keeps the closing targets at the open height, so hide only settles the bar
		// there. mResultDone does the real close.
		mHandler.postDelayed( mResultDone, RESULT_SHOW_TIME );
		hide( );
	}

	private final Runnable mResultDone = new Runnable( )
	{
		@Override
		public void run( )
		{
			// mHoldResult is cleared before hide, so the targets drop to zero and the bar closes.
			mHoldResult = false;
			hide( );
		}
	};

	// Turns a pull still held past the release distance into a long pull.
	private final Runnable mLongPullCheck = new Runnable( )
	{
		@Override
		public void run( )
		{
			if ( mState == RELEASE_TO_REFRESH )
				changeState( LONG_RELEASE_TO_REFRESH );
			else if ( mState == RELEASE_TO_LOAD )
				changeState( LONG_RELEASE_TO_LOAD );
		}
	};

	// One step of the bar closing (or settling at its open height while busy); repeats every
	// 10 ms until it arrives.
	private final Runnable mBackStep = new Runnable( )
	{
		@Override
		public void run( )
		{
			// The target is the open height while busy or showing a result, and zero otherwise.
			// mPullUpY is negative, so its target is too.
			float downTarget = ( mState == REFRESHING || mHoldResult ) ? mRefreshDist : 0;
			float upTarget = ( mState == LOADING || mHoldResult ) ? -mLoadmoreDist : 0;
			boolean moving = false;
			if ( mPullDownY > downTarget )
			{
				// Math.max stops the step at the target, so the bar lands on it exactly.
				mPullDownY = Math.max( downTarget, mPullDownY - step( mPullDownY - downTarget ) );
				moving = mPullDownY > downTarget;
			}
			if ( mPullUpY < upTarget )
			{
				mPullUpY = Math.min( upTarget, mPullUpY + step( upTarget - mPullUpY ) );
				moving = moving || mPullUpY < upTarget;
			}
			// The state returns to INIT only once the bar is fully closed. REFRESHING and LOADING
			// are never left here; only showResult leaves them.
			if ( mPullDownY == 0 && mPullUpY == 0 && mState != INIT && mState != REFRESHING && mState != LOADING )
				changeState( INIT );
			requestLayout( );
			// Reposting stops once both sides arrive, so a resting bar schedules nothing.
			if ( moving )
				mHandler.postDelayed( this, 10 );
		}
	};

	private float step( float distance )
	{
		// A quarter of the remaining distance, with a floor of 4dp. At density 3, a gap of 180 px
		// moves 45 px, and a gap under 48 px moves 12 px.
		return Math.max( distance / 4, 4 * mDensity );
	}

	private void hide( )
	{
		// Any pending step is removed first, so two closing loops never run at once.
		mHandler.removeCallbacks( mBackStep );
		mHandler.post( mBackStep );
	}

	private void changeState( int to )
	{
		mState = to;
		// Every state change cancels the long-pull check. Only the RELEASE_TO states post it
		// again, so the pull must stay armed for the whole LONG_PULL_TIME.
		mHandler.removeCallbacks( mLongPullCheck );
		switch ( to )
		{
		case INIT:
			mHead.reset( "下拉刷新" );
			mFoot.reset( "上拉加载更多" );
			break;
		case RELEASE_TO_REFRESH:
			mHead.state.setText( "释放立即刷新" );
			mHead.arrow.setRotation( 180 );
			// The long-pull timer runs only when a long listener is set, so the LONG states are
			// reached only then.
			if ( mLongListener != null )
				mHandler.postDelayed( mLongPullCheck, LONG_PULL_TIME );
			break;
		case LONG_RELEASE_TO_REFRESH:
			mHead.state.setText( mCustomRefreshTip != null ? mCustomRefreshTip : "释放立即刷新" );
			break;
		case REFRESHING:
			mHead.busy( "正在刷新..." );
			break;
		case RELEASE_TO_LOAD:
			mFoot.state.setText( "释放立即加载" );
			mFoot.arrow.setRotation( 180 );
			if ( mLongListener != null )
				mHandler.postDelayed( mLongPullCheck, LONG_PULL_TIME );
			break;
		case LONG_RELEASE_TO_LOAD:
			mFoot.state.setText( mCustomLoadingTip != null ? mCustomLoadingTip : "释放立即加载" );
			break;
		case LOADING:
			mFoot.busy( "正在加载..." );
			break;
		default:
			break;
		}
	}

	// Arms or disarms the release according to how far the bar is pulled.
	private void updatePullState( )
	{
		// Below the distance, an armed or DONE state falls back to INIT. REFRESHING and LOADING
		// are left as they are.
		if ( mPullDownY < mRefreshDist )
		{
			if ( mState == RELEASE_TO_REFRESH || mState == LONG_RELEASE_TO_REFRESH || mState == DONE )
				changeState( INIT );
		}
		else if ( mState == INIT )
		{
			changeState( RELEASE_TO_REFRESH );
		}
		// Each check resets only its own direction's states, so an armed pull down survives the
		// pull-up check.
		if ( -mPullUpY < mLoadmoreDist )
		{
			if ( mState == RELEASE_TO_LOAD || mState == LONG_RELEASE_TO_LOAD || mState == DONE )
				changeState( INIT );
		}
		else if ( mState == INIT )
		{
			changeState( RELEASE_TO_LOAD );
		}
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		switch ( ev.getActionMasked( ) )
		{
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY( );
			mEvents = 0;
			mCanPullDown = true;
			mCanPullUp = true;
			// Grabbing the bar stops it closing; the release below closes it again.
			mHandler.removeCallbacks( mBackStep );
			mHandler.removeCallbacks( mResultDone );
			// Dropping a held result lets the coming release close the bar instead of holding it
			// open.
			mHoldResult = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next move is skipped, because its Y may belong to a different finger.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if ( mEvents == 0 )
			{
				// For example, a finger moving 100 px pulls the bar 50 px.
				float dy = ( ev.getY( ) - mLastY ) / PULL_RATIO;
				Pullable pullable = (Pullable) mContentView;
				// Once the bar is out, every move continues this pull, upward moves included,
				// until it is back at zero.
				if ( mPullDownY > 0
						|| ( dy > 0 && mCanPullDown && mState != LOADING && pullable.canPullDown( ) ) )
				{
					mPullDownY = Math.max( 0, mPullDownY + dy );
					// One gesture is locked to one direction.
					mCanPullUp = false;
					updatePullState( );
					requestLayout( );
				}
				else if ( mPullUpY < 0
						|| ( dy < 0 && mCanPullUp && mState != REFRESHING && pullable.canPullUp( ) ) )
				{
					// Math.min keeps the pull-up distance zero or negative.
					mPullUpY = Math.min( 0, mPullUpY + dy );
					mCanPullDown = false;
					updatePullState( );
					requestLayout( );
				}
			}
			else
			{
				mEvents = 0;
			}
			// mLastY is updated after a skipped move too, so the next step is measured from here.
			mLastY = ev.getY( );
			// While the bar is pulled the content gets a cancel, so it neither scrolls nor takes
			// the release as a click.
			if ( mPullDownY - mPullUpY > 8 )
				ev.setAction( MotionEvent.ACTION_CANCEL );
			break;
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks( mLongPullCheck );
			// With no listener the state stays armed. hide then closes the bar and it returns to
			// INIT.
			if ( mState == RELEASE_TO_REFRESH && mListener != null )
			{
				changeState( REFRESHING );
				mListener.onRefresh( this );
			}
			else if ( mState == LONG_RELEASE_TO_REFRESH )
			{
				changeState( REFRESHING );
				mLongListener.onLongRefresh( this );
			}
			else if ( mState == RELEASE_TO_LOAD && mListener != null )
			{
				changeState( LOADING );
				mListener.onLoadMore( this );
			}
			else if ( mState == LONG_RELEASE_TO_LOAD )
			{
				changeState( LOADING );
				mLongListener.onLongLoadMore( this );
			}
			// hide closes the bar, or settles it at the open height when busy.
			hide( );
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks( mLongPullCheck );
			hide( );
			break;
		default:
			break;
		}
		// Returning true keeps every event of the gesture coming here, even if no child takes the
		// down.
		super.dispatchTouchEvent( ev );
		return true;
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		// The content moves down by the pull-down distance or up by the pull-up distance; the
		// header sits just above it and the footer just below.
		int left = getPaddingLeft( );
		// Only one of the two distances is nonzero, and mPullUpY is never positive.
		int top = getPaddingTop( ) + (int) ( mPullDownY + mPullUpY );
		int contentBottom = top + mContentView.getMeasuredHeight( );
		// With mPullDownY at zero, the header lies wholly above the top edge.
		mHead.root.layout( left, top - mHead.root.getMeasuredHeight( ),
				left + mHead.root.getMeasuredWidth( ), top );
		mContentView.layout( left, top, left + mContentView.getMeasuredWidth( ), contentBottom );
		mFoot.root.layout( left, contentBottom, left + mFoot.root.getMeasuredWidth( ),
				contentBottom + mFoot.root.getMeasuredHeight( ) );
	}

	/** Header or footer: an arrow, a spinner and a state text in one centred row. */
	private static class Bar
	{
		final LinearLayout root;
		final TextView arrow;
		final ProgressBar progress;
		final TextView state;

		Bar( Context context, String arrowText )
		{
			float density = context.getResources( ).getDisplayMetrics( ).density;
			root = new LinearLayout( context );
			root.setOrientation( LinearLayout.HORIZONTAL );
			root.setGravity( Gravity.CENTER );

			arrow = new TextView( context );
			arrow.setText( arrowText );
			arrow.setTextSize( 20 );
			arrow.setTextColor( Color.GRAY );
			root.addView( arrow );

			progress = new ProgressBar( context, null, android.R.attr.progressBarStyleSmall );
			progress.setVisibility( View.GONE );
			root.addView( progress );

			state = new TextView( context );
			state.setTextSize( 14 );
			state.setTextColor( Color.GRAY );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			// At density 3 this is 30 px.
			params.leftMargin = (int) ( 10 * density );
			root.addView( state, params );
		}

		void reset( String text )
		{
			arrow.setVisibility( View.VISIBLE );
			// The RELEASE_TO states turn the arrow by 180, so reset turns it back.
			arrow.setRotation( 0 );
			progress.setVisibility( View.GONE );
			state.setText( text );
		}

		void busy( String text )
		{
			arrow.setVisibility( View.GONE );
			progress.setVisibility( View.VISIBLE );
			state.setText( text );
		}
	}
}
