package com.belviren.client.scroller;

/**
 * Implemented by views which can be items of ScrollableContainer.
 * Should make any appropriate clean-up in the #onHidden or #onRemoved handlers.
 * 
 */
public interface ScrollableItem {

	/**
	 * The container holding this item; the relative-layout implementation returns null until one
	 * is set and again after onRemoved.
	 */
	public ScrollableContainer getScrollableContainer();

	public void setScrollableContainer(ScrollableContainer scrollableContainer);

	/**
	 * Determines whether this item is shown.
	 * @return true if shown, false otherwise.
	 */
	public boolean isShown();

	/**
	 * Called when this item is first shown.
	 */
	public void onShown();

	/**
	 * Called when this item is hidden but not removed.
	 */
	public void onHidden();

	/**
	 * Called when this item is removed. All resources held by this item should be freed when
	 * this handler is called.
	 */
	public void onRemoved();

}
