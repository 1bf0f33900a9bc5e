package com.belviren.client.scroller;

/**
 * Used for customizing changes when current scrollable item of
 * a particular scrollable container is changed.
 * For more information see {@link ScrollableContainer}
 */
public interface ScrollableItemChangeListener {

	/**
	 * Called when current scrollable item of specified container is changed.
	 * @param scrollableContainer the scrollable container whose current item was changed.
	 * @param oldItem the previously current item if any (null if no such)
	 * @param currentItem the newly current item
	 * @param direction the direction of the scrolling.
	 */
	public void onScrollableContainerItemChanged(ScrollableContainer scrollableContainer,
			ScrollableItem oldItem,
			ScrollableItem currentItem,
			int direction);
}
