package com.pelnovia.awt;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * An image button with fast toolbar painting.
 */
public class JToolbarButton 
  extends AbstractButton
{
  // The image to display in this button.
  private Image buttonImage = null;

  public JToolbarButton(Image buttonImage) {
    super();
    this.buttonImage = buttonImage;
    setModel(new DefaultButtonModel());
    setUI(new BasicButtonUI());
  }

  /**
   * Only the image is drawn at the origin, with no border, background or text.
   */
  public void paint(Graphics g) {
    g.drawImage(buttonImage, 0, 0, this);
  }

}
