/*
 * Swing border built from up to eight images: four edges and four corners. The insets come from
 * the sizes of the edge images, and each edge is drawn by stretching a one-pixel strip of its
 * image across the side. setImages recomputes the insets whenever the images change, so
 * paintBorder and getBorderInsets always work from the current sizes.
 */
package com.pelnovia.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class ImageBorder extends AbstractBorder {

	private Image top    = null;
    private Image topLeft    = null;
    private Image topRight    = null;
    
    private Image left  = null;
    private Image right = null;
    private Image bottomLeft = null;
    private Image bottom = null;
    private Image bottomRight = null;
    
    private Insets insets = new Insets(0,0,0,0);

    /**
     * Kept apart from the insets so the top corners can be taller than the top edge. The bottom
     * corners use insets.bottom instead.
     */
    private int topLeftHeight = 0;
    private int topRightHeight = 0;
    
    
    public ImageBorder() {
    	
    }

    public ImageBorder(Image top, Image topLeft, Image topRight, Image left, Image right, Image bottomLeft, Image bottom, Image bottomRight) {
    	setImages(top, topLeft, topRight, left, right, bottomLeft, bottom, bottomRight);
	}

    public void setImages(Image top, Image topLeft, Image topRight, Image left, Image right, Image bottomLeft, Image bottom, Image bottomRight) {
    	this.top = top;
    	this.topLeft = topLeft;
    	this.topRight = topRight;
    	this.left = left;
    	this.right = right;
    	this.bottomLeft = bottomLeft;
    	this.bottom = bottom;
    	this.bottomRight = bottomRight;
    	initInsets();
    }
    
    private void initInsets() {
		// getHeight and getWidth return -1 while a size is not yet known, so Math.max clamps these
		// cases to 0. A missing image also gives 0.
		insets.top = (top == null) ? 0 : Math.max(0, top.getHeight(null));
		insets.bottom = (bottom == null) ? 0 : Math.max(0, bottom.getHeight(null));
		insets.left = (left == null) ? 0 : Math.max(0, left.getWidth(null));
		insets.right = (right == null) ? 0 : Math.max(0, right.getWidth(null));
		
		topLeftHeight = (topLeft == null) ? 0 : Math.max(0, topLeft.getHeight(null));
		topRightHeight = (topRight == null) ? 0 : Math.max(0, topRight.getHeight(null));
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return (Insets)insets.clone();
	}

	@Override
	public Insets getBorderInsets(Component c, Insets aInset) {
		aInset.bottom = insets.bottom;
		aInset.top = insets.top;
		aInset.left = insets.left;
		aInset.right = insets.right;
		// Copies the insets into the caller's object and also returns a separate clone of them.
		return (Insets)insets.clone();
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if(top != null) {
			// Samples a source column one pixel wide and insets.top tall, then stretches it across
			// the width between the side insets. Example: with left 5, right 5 and width 100, it
			// fills x+5 to x+95.
			g.drawImage(top, x+insets.left, y, x+width-insets.right, y+insets.top, 0, 0, 1, insets.top, Color.white, null);
		}
		
		if(left != null) {
			// Samples a row one pixel tall and stretches it down the side between the top and
			// bottom insets. Transparent pixels show white.
			g.drawImage(left, x, y+insets.top, x+insets.left, y+height-insets.bottom, 0, 0, insets.left, 1, Color.white, null);			
		}
		
		if(right != null) {
			g.drawImage(right, x+width-insets.right, y+insets.top, x+width, y+height-insets.bottom, 0, 0, insets.right, 1, Color.white, null);			
		}
		
		// The corners are drawn after the edges, so they cover any overlap. Their source width is
		// the side inset, not the corner image's own width.
		if(topLeft != null) {
			g.drawImage(topLeft,  x, y, x+insets.left, y+topLeftHeight, 0, 0, insets.left, topLeftHeight, Color.white, null);
		}
		
		if(topRight != null) {
			g.drawImage(topRight,  x+width-insets.right, y, x+width, y+topRightHeight, 0, 0, insets.right, topRightHeight, Color.white, null);
		}
		
		if(bottomLeft != null) {
			g.drawImage(bottomLeft, x, y+height-insets.bottom, x+insets.left, y+height, 0, 0, insets.left, insets.bottom, Color.white, null);
		}
		
		if(bottomRight != null) {
			g.drawImage(bottomRight, x+width-insets.right, y+height-insets.bottom, x+width, y+height, 0, 0, insets.right, insets.bottom, Color.white, null);
		}
		
		if(bottom != null) {
			g.drawImage(bottom, x+insets.left, y+height-insets.bottom, x+width-insets.right, y+height, 0, 0, 1, insets.bottom, Color.white, null);
		}
	}
}
