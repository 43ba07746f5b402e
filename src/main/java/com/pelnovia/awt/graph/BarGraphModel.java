/*
 * A GraphModel for bar graphs that serves data sets by index, interval labels and the value range.
 * The range scans each set through DataSetUtilities, ignores NaN results and always includes zero.
 * getTickValues feeds that range, with the inherited valueType, into DataSetUtilities.
 */
package com.pelnovia.awt.graph;

/**
 * <b>BarGraphModel</b><br>
 * A GraphModel for a Bar Graph, holding its data sets and interval labels.
 *
 */
public class BarGraphModel extends GraphModel {

	private BarGraphDataSet[] dataSets;
	private String[] intervalLabels;
  
  /** Constructor *******************************************************************/
  public BarGraphModel(BarGraphDataSet[] dataSets, String[] labels) {
  	this.dataSets = dataSets;
  	intervalLabels = labels;
  }
  
  @Override
  public GraphDataSet getDataSet(int dataSet) {
  	return dataSets[dataSet];
  }
  
	@Override
	public int getDataSetCount() {
		return dataSets.length;
	}

	public String getIntervalLabel(int i) {
		// A null label array or an out-of-range index returns "" rather than throwing.
		if ((intervalLabels==null) || (i<0) || (i >= intervalLabels.length)) 
			return "";
		return intervalLabels[i];
	}

	public double[] getTickValues(int lineHeight, int height) {
  	return DataSetUtilities.getTickValues(lineHeight, height, getMinValue(), getMaxValue(), valueType);
	}
	
	public int getIntervalCount() {
		int numIntervals = 0;
		// The longest values array sets the interval count; lengths 3 and 5 give 5.
		for (int i=dataSets.length-1; i>=0; i--) 
			if (dataSets[i].values.length > numIntervals) 
				numIntervals = dataSets[i].values.length;
		return numIntervals;
	}

	public double getMaxValue() {
		// Starting at zero means all-negative maxima such as -4 and -2 still yield 0.
		double maxValue = 0.; // ASSERT: always includes 0 in scale
		for (int i=dataSets.length-1; i>=0; i--) {
			double val = DataSetUtilities.getMaxValue(dataSets[i].values);
			// NaN never equals itself, so Double.isNaN is the test that drops a NaN result from
			// DataSetUtilities.
			if (!Double.isNaN(val))
				if (val > maxValue) 
					maxValue = val;
			}
		return maxValue;
	}

	public double getMinValue() {
		double minValue = 0.; // ASSERT: always includes 0 in scale
		for (int i=dataSets.length-1; i>=0; i--) {
			double val = DataSetUtilities.getMinValue(dataSets[i].values);
			if (!Double.isNaN(val))
				if (val < minValue) 
					minValue = val;
			}
		return minValue;
	}

	public double getDataSetValue(int dataSet, int interval) {
		BarGraphDataSet dset = dataSets[dataSet];
		// Past this set's end the value is NaN, which lets sets of different lengths share one
		// interval count.
		if (interval < dset.values.length) 
			return dset.values[interval];
		else
			return Double.NaN;
	}

}
