package com.pelnovia.awt.graph;

import java.awt.Color;

/**
** represents what is needed to individually show a key to a graph
*/

public class KeyItem {

	private GraphDataSet dataSet;
	private Color color;

	public KeyItem( GraphDataSet aDataSet, Color aColor ) {
		dataSet = aDataSet;
		color = aColor;
	}

	/**
	 * The label is read from the data set each time, so renaming the data set changes the key.
	 */
	public String getLabel() { return dataSet.getName(); }
	public GraphDataSet getDataSet() { return dataSet; }
	public Color getColor() { return color; }
}
