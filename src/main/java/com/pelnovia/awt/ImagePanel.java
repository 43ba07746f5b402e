/*
 * Swing panel that shows a single image scaled to the panel's size and sizes itself from the
 * image's dimensions. As the image's dimensions arrive asynchronously, imageUpdate resizes the
 * panel and repaints it.
 */
package com.pelnovia.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ImageObserver {
	private Image image;
	private int w;
	private int h;
	
	public ImagePanel(Image image) {
		this.image = image;
		
		if(image != null) {
			int w = image.getWidth(this);
			int h = image.getHeight(this);
			setSize(w, h);
		}
	}

	public ImagePanel(String imageFileName) {
		getToolkit();
		setLayout(null);

		try {
			// The MediaTracker wait blocks until image 0 has loaded, so the size read below is
			// known. On any exception the error is printed and the image may stay null.
			image = AwtUtil.loadImage(getClass(), imageFileName);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image,0);
			tracker.waitForID(0);
		}
		catch(Exception e) {
			System.err.println("Got error loading image: "+e);
			e.printStackTrace(System.err);
		}

		if(image != null) {
			int w = image.getWidth(this);
			int h = image.getHeight(this);
			setSize(w, h);
		}
	}

	/**
	 * A null image is ignored and the current one is kept.
	 */
	public void setImage(Image newImage) {
		if(newImage != null) {
			w = newImage.getWidth(this);
			h = newImage.getHeight(this);
			setSize(w, h);
			image = newImage;
		}
	}

	@Override
	public Dimension getPreferredSize() {
			// The cached size is reused only when both values are positive. While a dimension is
			// still -1 (not loaded), each call asks the image again.
			if((w > 0) && (h > 0)) {
				// We already have the image size calculated so there's no need to do it again.
			} else if(image != null) {
				// We don't have the image size yet so sniff it out.
				w = image.getWidth(this);
				h = image.getHeight(this);
			}
			
			return new Dimension(w, h);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Scales the image to the panel's current bounds rather than drawing it at its natural
		// size.
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		w = img.getWidth(this);
		h = img.getHeight(this);
		setSize(w, h);
		repaint();
		// Returning true asks AWT to keep sending updates for this image.
		return true;
	}

}
