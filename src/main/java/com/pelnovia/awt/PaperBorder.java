/*
 * Builds a paper-look border from eight GIF pieces (four edges and four corners) in either a large
 * or a small set, picked per instance. The pieces live in static fields shared by every instance
 * of the same size. The constructor records the size and calls init. When that size's flag is
 * false, init loads the set through getBorderImage. It then hands the eight images to
 * ImageBorder.setImages in top, top-left, top-right, left, right, bottom-left, bottom,
 * bottom-right order.
 */
package com.pelnovia.awt;

import java.awt.Component;
import java.awt.Image;

/// @brief Paper-look image border

public class PaperBorder extends ImageBorder
{
	/**
	 * Guards loading of the large set in init; while it is false, init fetches all eight large
	 * pieces again.
	 */
	private static boolean largeInitialized = false;

	private static Image largeTop = null;
	private static Image largeTopLeft = null;
	private static Image largeTopRight = null;
	private static Image largeLeft = null;
	private static Image largeRight = null;
	private static Image largeBottomLeft = null;
	private static Image largeBottom = null;
	private static Image largeBottomRight = null;

	private static boolean smallInitialized = false;

	private static Image smallTop = null;
	private static Image smallTopLeft = null;
	private static Image smallTopRight = null;
	private static Image smallLeft = null;
	private static Image smallRight = null;
	private static Image smallBottomLeft = null;
	private static Image smallBottom = null;
	private static Image smallBottomRight = null;
	
	/**
	 * Selects which static set init reads and fills; it is fixed at construction.
	 */
	private boolean isLarge = false;

	/**
	 * wideBorder picks the large set, and c is passed through to the image loader.
	 */
	public PaperBorder ( boolean wideBorder, Component c ) {
		isLarge = wideBorder;
		init ( c );
	}


	// loads the corner and edge images for the chosen size and applies them
	private void init ( Component c ) {
		final boolean large = isLarge;	// local just for code brevity
		if ( large ) {
			if (!largeInitialized) {
				try {
					// If any load throws, the catch prints it and the remaining fields keep their
					// earlier values, which may be null, and setImages below still runs with them.
					largeTop         = getBorderImage(large, "t" , c);
					largeLeft        = getBorderImage(large, "l" , c);
					largeBottom      = getBorderImage(large, "b" , c);
					largeRight       = getBorderImage(large, "r" , c);
					largeTopLeft     = getBorderImage(large, "tl", c);
					largeTopRight    = getBorderImage(large, "tr", c);
					largeBottomLeft  = getBorderImage(large, "bl", c);
					largeBottomRight = getBorderImage(large, "br", c);
				} catch (Throwable t) {
					System.err.println("Exception initializing paper border: " + t);
					t.printStackTrace(System.err);
				}
			}
			setImages(largeTop, largeTopLeft, largeTopRight, largeLeft, largeRight, largeBottomLeft, largeBottom, largeBottomRight);
		} else {
			if (!smallInitialized) {
				try {
					smallTop         = getBorderImage (large, "t" , c);
					smallLeft        = getBorderImage (large, "l" , c);
					smallBottom      = getBorderImage (large, "b" , c);
					smallRight       = getBorderImage (large, "r" , c);
					smallTopLeft     = getBorderImage (large, "tl", c);
					smallTopRight    = getBorderImage (large, "tr", c);
					smallBottomLeft  = getBorderImage (large, "bl", c);
					smallBottomRight = getBorderImage (large, "br", c);
				} catch (Throwable t) {
					System.err.println("Exception initializing paper border: " + t);
					t.printStackTrace(System.err);
				}
			}
			setImages(smallTop, smallTopLeft, smallTopRight, smallLeft, smallRight, smallBottomLeft, smallBottom, smallBottomRight);
		}
	}


	/**
	 * Path is built from size and position, e.g. large with "tl" gives
	 * /com/pelnovia/awt/images/crnr_lg_tl.gif.
	 */
	public final static Image getBorderImage ( boolean large, String position, Component c ) throws Exception {
		// Small sets use sm in place of lg, so small with "br" gives
		// /com/pelnovia/awt/images/crnr_sm_br.gif.
		return AwtUtil.loadImage ( PaperBorder.class, "/com/pelnovia/awt/images/crnr_" + (large ? "lg" : "sm") + "_" + position + ".gif", c );
	}
}
