package com.pelnovia.awt.ticker;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A ticker item for a stock.
 */
public class StockTickerItem
  extends TickerItem
{
  /**
   * Reported sizes only; render ignores them.
   */
  private Dimension myHorizontalSize = new Dimension(220, 20);
  private Dimension myVerticalSize = new Dimension(25, 100);
  
  public StockTickerItem(String symbol, float value) {
  }

  /**
   * Returns the preferred size of the stock ticker item.
   */
  public Dimension getTickerSize(boolean horizontal) {
    if (horizontal)
      return myHorizontalSize;
    else
      return myVerticalSize;
  }

  /**
   * Draws nothing and returns a size of zero.
   */
  public int render(Graphics g, int x, int y, boolean horizontal, int size) {
    int height = 0;
    int width = 1024;
    if (horizontal)
      height = size;
    else
      width = size;

    // Measures nothing; only the returned 0 matters to the ticker.
    g.getFontMetrics();

    // A size of 0 gives the item no space in the strip.
    return 0;
  }

}
