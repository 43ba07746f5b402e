package com.pelnovia.awt.ticker;

import java.awt.Graphics;

/**
 * One item shown in a Ticker or JTicker strip.
 */
public abstract class TickerItem
{
  /**
   * Draws the item with its top-left corner at x, y. When horizontal, size is the height of the
   * strip and the item's width is returned; otherwise size is the width of the strip and the
   * item's height is returned. The ticker places the next item after the returned length.
   */
  public abstract int render(Graphics g, int x, int y, boolean horizontal, int size);

}
