/*
 * Turns a HorizontalScrollView into a pager of equal-width pages. A touch listener records the raw
 * X where a drag starts and, when the finger lifts, moves one page in the drag direction.
 * activeItem (zero-based) and scrollTo (its pixel offset) are the shared state. scrollToPage and
 * the next/previous helpers take 1-based page numbers, notify the listener, then smooth-scroll,
 * and onLayout reapplies scrollTo after every layout. Only the four-argument constructor sets the
 * listener, gesture detector and touch handling, so paging needs it.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class HorizontalPageScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Pixel offset of the active page, activeItem times itemWidth.
	 */
	private int scrollTo = 0;
	private int maxItem = 0;
	private int activeItem = 0;
	private float prevScrollX = 0;
	private float currentScrollX;
	/**
	 * True until the first move of a gesture, so prevScrollX keeps the drag's starting X; reset on
	 * lift.
	 */
	private boolean start = true;
	private int itemWidth = 0;
	private IPageScrollListener m_pageScrollListener;
	private GestureDetector gestureDetector;
	private boolean flingDisable = true;
	private static final int SWIPE_MIN_DISTANCE = 300;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private boolean m_isScrollingEnabled = true;

	public HorizontalPageScrollView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}

	public HorizontalPageScrollView(Context context, IPageScrollListener pageScrollListener, int items, int itemWidth) {
		this(context);
		maxItem = items;
		this.itemWidth = itemWidth;
		gestureDetector = new GestureDetector(context, this);
		m_pageScrollListener = pageScrollListener;
		setOnTouchListener(this);
	}
	
	/**
	 * From then on onTouch consumes every event, so the view neither scrolls nor pages by touch;
	 * no method here turns it back on.
	 */
	public void disablePagingOnTouch()
	{
		m_isScrollingEnabled = false; 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!m_isScrollingEnabled)
		{
			return true; 
		}
		
		if (gestureDetector.onTouchEvent(event))
			return true;
		else {
			Boolean retVal = gestureDetector.onTouchEvent(event);
			int scrollX = (int) event.getRawX();
			int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				// A lift with no move in between compares against this.
				prevScrollX = scrollX;
				break;
			case MotionEvent.ACTION_UP:
				// finger is lifted
				start = true;
				currentScrollX = scrollX;
				// Compares the raw X at the first move of the gesture (at the touch, for a tap)
				// with the X at lift. A positive delta means the finger moved left, so the view
				// goes to the next page. At either end it returns without scrolling.
				float deltaX = prevScrollX - currentScrollX;
				if (deltaX > 0) {
					if (activeItem < maxItem - 1) {
						activeItem++;
					} else {
						// Returning false lets the scroll view handle this lift itself.
						return false;
					}

				} else if (deltaX < 0) {
					if (activeItem > 0) {
						activeItem--;
					} else {
						return false;
					}
				}
				// A tap (delta 0) keeps the page and snaps back to it. Example: itemWidth 500,
				// activeItem 1, finger moves left: activeItem 2, scrollToPage(3), offset 1000.
				// Returning true keeps the scroll view's own lift handling from running.
				scrollToPage(activeItem + 1);
				retVal = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// finger is dragged
				if (start) {
					prevScrollX = scrollX;
					start = false;
				}
				break;
			}
			return retVal;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (flingDisable || e1 == null || e2 == null) {
			return false;
		}
		boolean retVal = true;
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // right
																											// to
																											// left
			if (activeItem < maxItem - 1) {
				activeItem++;
			}
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // left
																													// to
																													// right
			if (activeItem > 0) {
				activeItem--;
			}
		} else {
			retVal = false;
		}
		scrollTo = activeItem * itemWidth;
		smoothScrollTo(0, scrollTo);
		return retVal;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * position is 1-based, and only values above maxItem are rejected. The listener hears of the
	 * move before scrolling starts.
	 */
	public void scrollToPage(int position) {
		if (position > maxItem)
			return;
		m_pageScrollListener.startScrollToPage(position);
		activeItem = position - 1;
		scrollTo = activeItem * itemWidth;
		smoothScrollTo(scrollTo, 0);
	}

	public void scrollToNextPage() {
		// activeItem + 2 is the next 1-based page, and past the end it wraps: maxItem 3,
		// activeItem 2 gives 4, so page 1.
		int page = activeItem + 2;
		if (page > maxItem) {
			page = 1;
		}
		scrollToPage(page);
	}

	public void scrollToPreviosPage() {
		// The zero-based activeItem equals the previous 1-based page; on the first page it is 0
		// and wraps to maxItem.
		int page = activeItem;
		if (page <= 0) {
			page = maxItem;
		}
		scrollToPage(page);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Restores the active page's offset after every layout, such as a size change.
		smoothScrollTo(scrollTo, 0);
	}

}
