package com.pelnovia.awt;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.AbstractButton;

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
  }

  /**
   * Only the image is drawn at the origin, with no border, background or text.
   */
  public void paint(Graphics g) {
    g.drawImage(buttonImage, 0, 0, this);
  }

}
