/*
 * Draws one or two strings on a white box at the given position and returns the box's length along
 * the scroll axis: its text width when horizontal, twice the font height when vertical.
 */
package com.pelnovia.awt.ticker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextTickerItem
  extends TickerItem
{
  private String text1=null;
  private String text2=null;

  public TextTickerItem(String text) {
    this(text,null);
  }

  public TextTickerItem(String t1, String t2) {
    text1 = t1;
    text2 = t2;
  }
  
  public int render(Graphics g, int x, int y, boolean horizontal, int size) {
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.white);
    if (horizontal) {
      // Layout is 5 px padding, text1, a 10 px gap, text2 and 5 px padding; texts of 40 and 30 px
      // give a width of 90.
      int width = 10 + (text1==null?0:fm.stringWidth(text1)) + (text2==null?0:(10 + fm.stringWidth(text2)));
      int textLine = y + fm.getHeight() - fm.getMaxDescent();
      g.fillRect(x,y,width,size);
      g.setColor(Color.black);
      if (text1 != null) {
        g.drawString(text1,x+5,textLine);
        x += 5 + fm.stringWidth(text1);
      }
      if (text2 != null) {
        x += 10;
        g.drawString(text2,x,textLine);
      }
      return width;
    } else {
      int height = 2 * fm.getHeight();
      g.fillRect(x,y,size,height);
      g.setColor(Color.black);
      if (text1 != null) {
        if (text2 == null) {
          g.drawString(text1,x + size/2 - fm.stringWidth(text1)/2,y + height - fm.getMaxDescent());
        } else {
          // The two strings sit on either side of the center, each 5 px from it.
          g.drawString(text1,x + size/2 - fm.stringWidth(text1) - 5,y + height - fm.getMaxDescent());
          g.drawString(text2,x + size/2 + 5,y + height - fm.getMaxDescent());
        }
      }
      return height;
    }
  }
}
