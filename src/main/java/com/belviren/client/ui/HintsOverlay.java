/*
 * A RelativeLayout that can sit in a ScrollableContainer. It stores the container it is handed and
 * returns it on request, and does nothing on the shown, hidden and removed callbacks.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;

public class HintsOverlay extends RelativeLayout implements ScrollableItem {

  private ScrollableContainer container;

  public HintsOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setScrollableContainer(ScrollableContainer container) {
    this.container = container;
  }

  @Override
  public ScrollableContainer getScrollableContainer() {
    return container;
  }

  @Override
  public void onShown() { }

  @Override
  public void onHidden() { }

  @Override
  public void onRemoved() { }

}
