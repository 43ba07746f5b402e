package com.pelnovia.awt.ticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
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
  
  private String symbol;
  private float value;

  public StockTickerItem(String symbol, float value) {
    this.symbol = symbol == null ? "" : symbol;
    this.value = value;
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
   * Draws the symbol and the price on white, like TextTickerItem, and returns the width (or, in
   * a vertical ticker, the height) it takes.
   */
  public int render(Graphics g, int x, int y, boolean horizontal, int size) {
    int height = 0;
    int width = 1024;
    if (horizontal)
      height = size;
    else
      width = size;

    FontMetrics fm = g.getFontMetrics();
    String price = String.format("%.2f", value);
    int textWidth = 5 + fm.stringWidth(symbol) + 10 + fm.stringWidth(price) + 5;
    if (horizontal)
      width = textWidth;
    else
      height = 2 * fm.getHeight();
    g.setColor(Color.white);
    g.fillRect(x, y, width, height);
    g.setColor(Color.black);
    int baseline = y + (horizontal ? fm.getHeight() : height) - fm.getMaxDescent();
    int textX = x + 5 + (horizontal ? 0 : (width - textWidth) / 2);
    g.drawString(symbol, textX, baseline);
    g.drawString(price, textX + fm.stringWidth(symbol) + 10, baseline);

    return horizontal ? width : height;
  }

}
