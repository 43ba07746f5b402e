/*
 * Extends GraphDataSet with one double per interval, read by index; NaN entries stand for missing
 * values.
 */
package com.pelnovia.awt.graph;

import java.awt.Color;

public class BarGraphDataSet extends GraphDataSet {
	protected double[] values;

	public BarGraphDataSet(String name, String[] details, Object ref, double[] values, Color color) {
		super(name, details, ref, color);
		this.values = values;
	}
	public int getNumIntervals() {
		return values.length;
	}
	public double getValue(int interval) {
		return values[interval];
	}
	
	/**
	 * NaN entries are skipped, so {2, NaN, 3} sums to 5 and an empty array gives 0.
	 */
	public double getSumOfValues() {
		double total = 0.;
		for (int i=values.length-1; i>=0; i--) 
			if (!Double.isNaN(values[i])) 
				total += values[i];
		return total;
	}

}
