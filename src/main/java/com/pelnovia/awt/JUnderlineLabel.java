/*
 * Draws a line along the bottom edge of a label after its normal painting. The line uses the
 * foreground colour, or gray when disabled. An optional stroke applies only when the graphics
 * context is a Graphics2D, and setDrawUnderline(false) skips the line entirely.
 */
package com.pelnovia.awt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JUnderlineLabel extends JLabel
{

  private BasicStroke stroke = null;
  private boolean drawUnderline = true;

  public JUnderlineLabel(String text,
                         Icon icon,
                         int horizontalAlignment)
  {
    super(text, icon, horizontalAlignment);
  }

  public JUnderlineLabel(String text,
                         int horizontalAlignment)
  {
    super(text, horizontalAlignment);
  }
    
  public JUnderlineLabel(String text)
  {
    super(text);
  }
  
  public void setDrawUnderline(boolean drawUnderline) {
    this.drawUnderline = drawUnderline;
  }

  public void setStroke(BasicStroke newStroke) {
    this.stroke = newStroke;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    if(!this.drawUnderline) return;

    // A null g2 means any configured stroke is skipped and the default line is drawn.
    Graphics2D g2 = (g instanceof Graphics2D) ?
      (Graphics2D) g :
      null;

    int width = getWidth();
    int height = getHeight();
    if(width<=0 || height<=0) return;

    g.setColor(isEnabled() ? getForeground() : Color.gray);

    BasicStroke s = stroke;
    if(s!=null && g2!=null) {
      g2.setStroke(s);
    }
    // The line sits on the last pixel row, e.g. y = 19 for a height of 20.
    g.drawLine(0, height-1, width, height-1);
  }

}
