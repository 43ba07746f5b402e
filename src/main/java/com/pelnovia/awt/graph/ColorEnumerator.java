package com.pelnovia.awt.graph;

import java.awt.Color;
import java.util.Enumeration;

/**
 * Cycles endlessly through a fixed list of colors for drawing graphs.
 * To change the color scheme of the graphs, change the Color array
 * called colors.
 */
public class ColorEnumerator implements Enumeration {
	public static Color[] colors = { Color.white, Color.black, Color.darkGray, Color.lightGray};
	private int currColor = 0;
	
	private Color[] graphColors;
	
	public ColorEnumerator() {
		// This shares the static array, so later changes to colors affect existing enumerators.
		graphColors = colors;
	}

	public void reset() {
		currColor = 0;
	}

	/* (non-Javadoc)
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		// The sequence never ends, so callers must decide when to stop.
		return true;
	}

	public Color nextColor() {
		return (Color)nextElement();
	}
	
	/* (non-Javadoc)
	 * @see java.util.Enumeration#nextElement()
	 */
	public Object nextElement() {
		// Indices wrap around. With four colors, the fifth call returns white again.
		if (currColor>=graphColors.length)
			currColor = 0;
		return graphColors[currColor++];
	}

}
